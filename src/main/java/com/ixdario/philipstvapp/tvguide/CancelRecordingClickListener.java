/*
 * Click handler for the cancel-recording button: it asks the recording scheduler of ChannelDetails
 * to drop the selected recording, then triggers the activity's back action.
 */
package com.ixdario.philipstvapp.tvguide;

import android.app.Dialog;
import android.view.View;

final class CancelRecordingClickListener implements android.view.View.OnClickListener {

    final ChannelDetails details;
    final Dialog dialog;

    CancelRecordingClickListener(ChannelDetails details, Dialog dialog) {
        this.details = details;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (details.recordingScheduler != null) {
            // Skipped when no scheduler is set, but the dialog is still cancelled below.
            details.recordingScheduler.unscheduleRecording(details.selectedRecording, null);
            details.getActivity().onBackPressed();
        }
        dialog.cancel();
    }
}
