// Stand-in for com.opensource.player.PlayerListener (the listener of the app's ExoPlayer 1.x wrapper, not served):
// playback states (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended) and playback errors.
package com.opensource.player;

public interface PlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);
}
