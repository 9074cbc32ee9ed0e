// Stand-in for HttpDataSource.InvalidContentTypeException of ExoPlayer 1.x (com.google.android.exoplayer.e,
// obfuscated outside SDK, not served): the server answered with content that is not a media stream.
package com.google.android.exoplayer.e;

public class q extends p {

    public q(String message) {
        super(message);
    }
}
