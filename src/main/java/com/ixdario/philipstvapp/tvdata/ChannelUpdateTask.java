package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.ChannelDbItem;

/**
 * Task that fetches the channels of a channel list when run.
 */
final class ChannelUpdateTask implements Runnable {
    final ChannelDbItem channelList;

    final ChannelTableManager listener;

    /**
     * Both fields are fixed here; run fetches on whichever thread executes the task.
     */
    ChannelUpdateTask(ChannelTableManager listener, ChannelDbItem channelList) {
        this.listener = listener;
        this.channelList = channelList;
    }

    @Override
    public final void run() {
        listener.fetchChannelsForChannelList(channelList);
    }
}
