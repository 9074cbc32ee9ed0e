/*
 * Loads the stored programmes for one channel from the EPG database and reports them to a
 * VodListener: onChannelList when any are found, onChannelRemoved when none are.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.List;

public final class FetchProgramsTask implements Runnable {

    public FetchProgramsTask(final CutvService cut,
                             final Channel2 c2,
                             final VodListener handler) {
        this.service = cut;
        this.channel = c2;
        this.listener = handler;
    }

    @Override
    public final void run() {
        EpgDatabase db = service.epgDatabase;
        Channel2 channel = this.channel;
        List data = db.getProgramDetails(channel.getScid()); // programmes are stored by scid
        // The refresh flag is cleared before the callback, whether or not any data was found.
        channel.setNeedsRefresh(false);
        if (!data.isEmpty()) {
            listener.onChannelList(channel, data);
        } else {
            listener.onChannelRemoved(channel);
        }
    }

    final VodListener listener;

    final Channel2 channel;

    final CutvService service;
}
