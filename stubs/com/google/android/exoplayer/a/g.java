// Stand-in for AudioTrack.WriteException of ExoPlayer 1.x (com.google.android.exoplayer.a, obfuscated outside
// SDK, not served): writing to the audio output failed.
package com.google.android.exoplayer.a;

public class g extends Exception {

    public g(String message) {
        super(message);
    }
}
