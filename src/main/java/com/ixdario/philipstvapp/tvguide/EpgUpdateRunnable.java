/*
 * Wraps one ProgramInfo so it can be queued and later passed to
 * ChannelDetails.setCurrentProgramResponse when run.
 */
package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.epg.ProgramInfo;

final class EpgUpdateRunnable implements Runnable {

    final ChannelDetails details;
    final ProgramInfo program;

    EpgUpdateRunnable(ChannelDetails details, ProgramInfo program) {
        this.details = details;
        this.program = program;
    }

    @Override
    public final void run() {
        ChannelDetails.setCurrentProgramResponse(details, program);
    }
}
