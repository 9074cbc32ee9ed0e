/*
 * Click handler that cancels the captured dialog and takes no other action on the details screen.
 */
package com.ixdario.philipstvapp.tvguide;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements android.view.View.OnClickListener {

    final ChannelDetails details;
    final Dialog dialog2;

    DismissDialogClickListener(ChannelDetails details, Dialog dialog) {
        this.details = details;
        dialog2 = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog2.cancel();
    }
}
