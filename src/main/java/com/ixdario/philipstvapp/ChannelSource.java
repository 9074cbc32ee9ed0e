/*
 * Names where channel content comes from; local is true for the three LOCAL_ constants and false
 * for both REMOTE_ ones.
 */
package com.ixdario.philipstvapp;

public enum ChannelSource {
    LOCAL_DLNA(true), LOCAL_CHANNELS(true), LOCAL_RECORDINGS(true), REMOTE_DLNA(false), REMOTE_CHANNELS(
            false);
    final boolean local;

    private ChannelSource(boolean z) {
        this.local = z;
    }
}
