package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;

/**
 * Task to refresh a channel on the owning service, if it still has a
 * notifier.
 */
final class ChannelRefreshTask implements Runnable {
    /** The original service. */
    private final TadService owner;
    /** Channel to refresh. */
    private final ChannelDbItem channel;
    /** Channel entry to refresh with. */
    private final Channel2 entry;

    /**
     * @param inOwner
     *            service which requested channel refresh
     * @param inChannel
     *            item to refresh
     * @param inEntry
     *            channel entry to refresh with
     */
    ChannelRefreshTask(final TadService inOwner, final ChannelDbItem inChannel,
            final Channel2 inEntry) {
        super();
        owner = inOwner;
        channel = inChannel;
        entry = inEntry;
    }

    @Override
    public void run() {
        // The notifier is checked when the task runs, not when it is queued. If the service's
        // notifier is null by then, the channel is not refreshed.
        if (owner.notifier != null) {
            owner.setTadDownloadingData(channel, entry);
        }
    }
}
