// Stand-in for ExoPlaybackException of ExoPlayer 1.x (com.google.android.exoplayer, obfuscated outside SDK,
// not served): the error the player reports to its listeners when playback fails.
package com.google.android.exoplayer;

public class e_2 extends Exception {

    public e_2(String message) {
        super(message);
    }

    public e_2(Throwable cause) {
        super(cause);
    }
}
