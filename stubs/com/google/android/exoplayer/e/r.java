// Stand-in for HttpDataSource.InvalidResponseCodeException of ExoPlayer 1.x (com.google.android.exoplayer.e,
// obfuscated outside SDK, not served): the server answered with an error status; d is the body it sent
// (the TV's stream proxy puts its error code there).
package com.google.android.exoplayer.e;

public class r extends p {

    public final String d;

    public r(int responseCode, String d) {
        super("Response code: " + responseCode);
        this.d = d;
    }
}
