/*
 * Looks up the EPG program for a recording's program id, matched as its decimal string so 4021 is
 * looked up as "4021", and hands both to the listener's onAdItem; EpgItemLookupTask does the
 * reverse lookup.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.epg.ProgramInfo;

final class ChannelEpgLookupTask implements Runnable {
    final CutvService service;
    final Recording recording;
    final AdItemListener callback;

    ChannelEpgLookupTask(CutvService service, Recording recording, AdItemListener callback) {
        this.service = service;
        this.recording = recording;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ProgramInfo programById = service.epgDatabase.getProgramById(Integer.toString(recording.programId));
        callback.onAdItem(recording, programById);
    }
}
