/*
 * Confirm button handler for the reminder dialog: it schedules a reminder for the captured index
 * through ChannelDetails, then cancels the dialog.
 */
package com.ixdario.philipstvapp.tvguide;

import android.app.Dialog;
import android.view.View;

final class ConfirmDialogClickListener implements android.view.View.OnClickListener {

    final ChannelDetails details;
    final int index;
    final Dialog dialog;

    ConfirmDialogClickListener(ChannelDetails details, int position, Dialog dialog) {
        this.details = details;
        this.index = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The index is fixed when the listener is built, not read from the clicked view.
        ChannelDetails.scheduleReminder(details, index);
        dialog.cancel();
    }
}
