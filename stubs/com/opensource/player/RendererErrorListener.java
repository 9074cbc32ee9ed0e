// Stand-in for com.opensource.player.RendererErrorListener (renderer errors of the app's ExoPlayer 1.x wrapper,
// not served).
package com.opensource.player;

import com.google.android.exoplayer.u;

public interface RendererErrorListener {
    void onDecoderInitializationError(u e);
}
