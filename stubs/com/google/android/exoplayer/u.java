// Stand-in for MediaCodecTrackRenderer.DecoderInitializationException of ExoPlayer 1.x
// (com.google.android.exoplayer, obfuscated outside SDK, not served): a decoder could not be set up.
package com.google.android.exoplayer;

public class u extends Exception {

    public u(String message) {
        super(message);
    }
}
