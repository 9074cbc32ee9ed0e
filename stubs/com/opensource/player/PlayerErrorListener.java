// Stand-in for com.opensource.player.PlayerErrorListener (internal audio errors of the app's ExoPlayer 1.x
// wrapper, not served).
package com.opensource.player;

import com.google.android.exoplayer.a.f;
import com.google.android.exoplayer.a.g;

public interface PlayerErrorListener {
    void onAudioTrackInitializationError(f e);

    void onAudioTrackWriteError(g e);
}
