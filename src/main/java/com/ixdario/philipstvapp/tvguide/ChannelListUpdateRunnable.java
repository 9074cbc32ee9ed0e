/*
 * Wraps a channel list so the call can be queued as a Runnable and later passes the list to
 * ChannelDetails.setProgramListResponse.
 */
package com.ixdario.philipstvapp.tvguide;

import java.util.List;

final class ChannelListUpdateRunnable implements Runnable {

    final ChannelDetails details;
    final List channels;

    ChannelListUpdateRunnable(ChannelDetails details, List channels) {
        this.details = details;
        this.channels = channels;
    }

    @Override
    public final void run() {
        ChannelDetails.setProgramListResponse(details, channels);
    }
}
