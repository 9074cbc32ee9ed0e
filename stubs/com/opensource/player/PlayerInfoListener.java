// Stand-in for com.opensource.player.PlayerInfoListener (playback statistics of the app's ExoPlayer 1.x wrapper,
// not served).
package com.opensource.player;

public interface PlayerInfoListener {
    void onDroppedFrames(int count, long elapsed);
}
