// Stand-in for HttpDataSource.HttpDataSourceException of ExoPlayer 1.x (com.google.android.exoplayer.e,
// obfuscated outside SDK, not served): the stream could not be read over HTTP.
package com.google.android.exoplayer.e;

import java.io.IOException;

public class p extends IOException {

    public p(String message) {
        super(message);
    }

    public p(String message, Throwable cause) {
        super(message, cause);
    }
}
