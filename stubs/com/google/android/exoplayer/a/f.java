// Stand-in for AudioTrack.InitializationException of ExoPlayer 1.x (com.google.android.exoplayer.a, obfuscated
// outside SDK, not served): the audio output could not be opened.
package com.google.android.exoplayer.a;

public class f extends Exception {

    public f(String message) {
        super(message);
    }
}
