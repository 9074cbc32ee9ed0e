/*
 * Button handler that cancels the dialog it was built with; the click touches only the dialog.
 */
package com.ixdario.philipstvapp.epg;

import android.app.Dialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
   final RecordingDetails details;
   final Dialog dialog;

   DialogCancelListener(RecordingDetails details, Dialog dialog) {
      this.details = details;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View v) {
      this.dialog.cancel();
   }
}
