/*
 * Updates the recording controls for one program from a snapshot of the time and a recording
 * window.
 */
package com.ixdario.philipstvapp.tvguide;

import android.view.View;

import com.ixdario.philipstvapp.epg.ProgramInfo;

final class ProgramProgressUpdater implements Runnable {

    final ChannelDetails details;
    final long now;
    final long start;
    final long end;
    final ProgramInfo epg;

    ProgramProgressUpdater(ChannelDetails details, long now, long start, long end, ProgramInfo epg) {
        this.details = details;
        this.now = now;
        this.start = start;
        this.end = end;
        this.epg = epg;
    }

    @Override
    public final void run() {
        // Does nothing once details reports it is detached.
        if (!details.isDetached()) {
            // Inside [start, end) the progress bar is shown. Otherwise, a window ending before
            // epg.endTime resets the button; for example, start 100, end 200, now 250 and
            // epg.endTime 200 takes the last branch.
            if (now >= start && now < end) {
                if (details.progressBar.getVisibility() != View.VISIBLE) {
                    details.progressBar.setVisibility(View.VISIBLE);
                }
                ChannelDetails.showRecordingState(details, false);
            } else if (end < epg.endTime) {
                details.resetRecordButton();
            } else {
                ChannelDetails.showRecordingState(details, true);
            }
        }
    }
}
