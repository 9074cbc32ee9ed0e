/*
 * Finds the recording stored for an EPG item's program id and passes it, together with that item,
 * to the listener's onAdItem.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.epg.ProgramInfo;

public final class EpgItemLookupTask implements Runnable {
    final CutvService service;
    final ProgramInfo epgChannel;
    final AdItemListener callback;

    public EpgItemLookupTask(CutvService service, ProgramInfo epgChannel, AdItemListener callback) {
        this.service = service;
        this.epgChannel = epgChannel;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The int id is matched as its decimal string, the same form ChannelEpgLookupTask uses in
        // the other direction.
        Recording recording = service.recordingDatabase.getRecordingByProgramId(Integer.toString(this.epgChannel.programId));
        callback.onAdItem(recording, epgChannel);
    }
}
