// Stand-in for the MPEG-TS extractor of ExoPlayer 1.x (com.google.android.exoplayer.d.a, obfuscated outside SDK,
// not served), handed to the renderer builder for the TV's transport stream. The stand-in player reads the
// transport stream's packets itself, so it names the container only.
package com.google.android.exoplayer.d.a;

public class h {

    public static final String MIME_TYPE = "video/mp2t";

    public h() {
    }
}
