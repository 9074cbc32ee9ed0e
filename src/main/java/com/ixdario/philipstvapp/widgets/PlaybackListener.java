/*
 * Events from VideoSurfacePlayer: errors, completion, buffering start and end, a started player,
 * and a forced release.
 */
package com.ixdario.philipstvapp.widgets;

public interface PlaybackListener {
    void onPlaybackError(PlaybackError playbackError);
    void setupSurfaceHolder();
    void prepareMediaPlayer();
    void startMediaPlayer();
    void onPlaybackCompleted();
    void recoverPendingState();
}
