/*
 * Record button handler: it shows the loading view, closes the dialog, then asks ChannelDetails to
 * schedule a recording of the selected program.
 */
package com.ixdario.philipstvapp.tvguide;

import android.app.Dialog;
import android.view.View;

final class ProgramActionClickListener implements android.view.View.OnClickListener {

    final ChannelDetails details;
    final Dialog dialog;

    ProgramActionClickListener(ChannelDetails details, Dialog recordDialog) {
        this.details = details;
        this.dialog = recordDialog;
    }

    @Override
    public final void onClick(View view) {
        if (details.loadingView != null) {
            details.loadingView.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();

        // The channel name serves as the title, and selectedChannel is read unchecked, so it must
        // be set whenever selectedProgram is.
        if (details.selectedProgram != null) {
            details.scheduleRecording(details.selectedProgram.startTime, details.selectedProgram.endTime, details.selectedChannel.getName(), details.selectedProgram.subtitle,
                    details.selectedChannel.getCcid(), details.selectedProgram);
        }
    }
}
