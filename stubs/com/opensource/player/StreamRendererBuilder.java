// Stand-in for com.opensource.player.StreamRendererBuilder (the renderer builder of the app's ExoPlayer 1.x
// wrapper, not served): it opens the stream of a URI with the given user agent in the player. A canceled build
// opens nothing.
package com.opensource.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.d.a.h;

public class StreamRendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final h extractor;
    public boolean canceled = false;

    public StreamRendererBuilder(Context context, String userAgent, Uri uri, h extractor) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.extractor = extractor;
    }

    void buildRenderers(StreamPlayer player) {
        if (!canceled) {
            player.player.prepare(context, uri, userAgent, player.surface);
        }
    }
}
