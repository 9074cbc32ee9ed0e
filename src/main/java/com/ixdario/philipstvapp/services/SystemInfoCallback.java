package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.tvdata.PlaybackListener;

/**
 * Passes the outcome of the first request on to the system info request.
 */

final class SystemInfoCallback implements PlaybackListener {
    final SystemInfoFetcher owner;

    SystemInfoCallback(SystemInfoFetcher owner) {
        super();
        this.owner = owner;
    }

    /**
     * Both outcomes continue the chain. Success passes null, and an error passes its result string
     * as the crypto argument.
     */
    @Override
    public final void onReady() {
        owner.getSystemInfo(null);
    }

    @Override
    public final void onPlaybackError(String result) {
        owner.getSystemInfo(result);
    }
}
