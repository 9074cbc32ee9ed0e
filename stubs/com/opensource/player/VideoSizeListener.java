// Stand-in for com.opensource.player.VideoSizeListener (video size of the app's ExoPlayer 1.x wrapper, not served).
package com.opensource.player;

public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
