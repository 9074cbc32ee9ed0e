/*
 * Button handler that passes a click to RecordingDetails.onDeleteConfirmed, along with the dialog
 * it was built for, and leaves the deletion and the dialog to that method.
 */
package com.ixdario.philipstvapp.epg;

import android.app.Dialog;
import android.view.View;

final class DialogConfirmListener implements View.OnClickListener {
   final RecordingDetails details;
   final Dialog dialog;

   DialogConfirmListener(RecordingDetails details, Dialog dialog) {
      this.details = details;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      this.details.onDeleteConfirmed(this.dialog);
   }
}
