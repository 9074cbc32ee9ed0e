/*
 * Notified when playback is ready, or of a playback error message.
 */
package com.ixdario.philipstvapp.tvdata;

public interface PlaybackListener {
    void onPlaybackError(String message);
    void onReady();
}
