/*
 * Carries the show-progress and refresh flags plus a program, so they can be queued and later
 * passed unchanged to ChannelDetails.setRecordingScheduleResponse.
 */
package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.epg.ProgramInfo;

final class ProgramDisplayRunnable implements Runnable {

    final ChannelDetails details;
    final boolean showProgress;
    final boolean refresh;
    final ProgramInfo program;

    ProgramDisplayRunnable(ChannelDetails details, boolean showProgress, boolean refresh, ProgramInfo program) {
        this.details = details;
        this.showProgress = showProgress;
        this.refresh = refresh;
        this.program = program;
    }

    @Override
    public final void run() {
        ChannelDetails.setRecordingScheduleResponse(details, showProgress, refresh, program);
    }
}
