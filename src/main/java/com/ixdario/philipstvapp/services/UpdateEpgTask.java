/*
 * Loads a channel's programs into a given list, clears the channel's changed flag and then reports
 * either the filled list or the channel as an error.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

import com.ixdario.philipstvapp.model.Channel2;

public final class UpdateEpgTask implements Runnable {
    final CutvService service;
    final Channel2 channel;
    final List list;
    final VodListener callback;

    public UpdateEpgTask(CutvService service, Channel2 channel, List list,
            VodListener callback) {
        this.service = service;
        this.channel = channel;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public final void run() {
        service.epgDatabase.fillProgramList(channel.getScid(), list); // programmes are stored by scid
        channel.setChanged(false);
        // The flag is cleared before either callback, so it is false even when the list comes back
        // empty.
        if (!list.isEmpty()) {
            callback.onChannelsLoaded(list);
        } else {
            callback.onChannelError(channel);
        }
    }
}
