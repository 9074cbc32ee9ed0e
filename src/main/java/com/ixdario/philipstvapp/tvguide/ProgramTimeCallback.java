/*
 * Time listener that re-runs recording scheduling as time advances: both callbacks forward the
 * fixed program details to ChannelDetails.scheduleRecordingAt with the current time in seconds.
 */
package com.ixdario.philipstvapp.tvguide;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.tvdata.TimeListener;

final class ProgramTimeCallback implements TimeListener {

    final ChannelDetails details;
    final long startTime;
    final long endTime;
    final String title;
    final String subtitle;
    final String code;
    final ProgramInfo program;

    ProgramTimeCallback(ChannelDetails details, long startTime, long endTime, String title, String subtitle, String code, ProgramInfo program) {
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
        this.program = program;
    }

    @Override
    public final void onTick() {
        // onTick has no time argument, so it reads the wall clock and converts milliseconds to
        // seconds.
        long now = System.currentTimeMillis() / 1000L;
        ChannelDetails.scheduleRecordingAt(details, startTime, endTime, title, subtitle, code, program, now);
    }

    @Override
    public final void onTimeUpdate(long tick) {
        // tick is divided by 1000 like currentTimeMillis, so it is taken as milliseconds; for
        // example, 1500 becomes 1 second, and the fraction is dropped.
        long now = tick / 1000L;
        ChannelDetails.scheduleRecordingAt(details, startTime, endTime, title, subtitle, code, program, now);
    }
}
