package com.ixdario.philipstvapp.tad.remote;

/**
 * Told by {@link TadRemotePlaybackScrollView} which channel or recording page is selected.
 */
public interface PlaybackIndexListener {

    void onChannelZapped(int index, String type);

    void onRecordZapped(int index);
}
