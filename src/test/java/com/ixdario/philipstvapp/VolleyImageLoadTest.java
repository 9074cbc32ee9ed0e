/*
 * Serves a small PNG from a local HTTP server and loads it into the app's ImageDownloader through
 * a Volley ImageLoader backed by the app's BitmapCache. The queue uses NoCache, so BitmapCache is
 * the only cache in play. The test checks the bitmap shown on the view and that the cache holds
 * that same bitmap under the loader's key.
 */
package com.ixdario.philipstvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.ixdario.philipstvapp.ambilight.ImageDownloader;
import com.ixdario.philipstvapp.utils.BitmapCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VolleyImageLoadTest {

    /** A 2x2 red PNG. */
    private static final String RED_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    @Test
    public void imageViewShowsThePngLoadedThroughVolleyAndTheBitmapCacheKeepsIt() throws Exception {
        final byte[] png = Base64.decode(RED_PNG, Base64.DEFAULT);
        // Port 0 lets the system pick a free port; the URL reads it back from getAddress.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                final OutputStream body = exchange.getResponseBody();
                body.write(png);
                body.close();
            }
        });
        server.start();
        // Volley's worker threads make the network call, and the response is delivered through the
        // main looper, which the test must idle by hand.
        final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        try {
            final BitmapCache cache = new BitmapCache();
            final ImageLoader loader = new ImageLoader(queue, cache);
            final ImageDownloader view = new ImageDownloader(RuntimeEnvironment.getApplication());
            final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";

            view.setImageUrl(url, loader);
            // Up to 250 rounds of a 20 ms sleep plus a 20 ms idle, about 5 s of waiting, stopping
            // as soon as currentRequest is non-null.
            for (int i = 0; i < 250 && view.currentRequest == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }

            assertNotNull("no image arrived", view.currentRequest);
            final Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(2, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(1, 1));
            // The key is built as the ImageLoader builds it: max width 0, max height 0, the scale
            // type's ordinal, then the URL. assertSame requires the very object shown, not an
            // equal one.
            assertSame(shown, cache.getBitmap("#W0#H0#S" + android.widget.ImageView.ScaleType.CENTER_INSIDE.ordinal() + url));
        } finally {
            // Stopped in finally, so the queue's threads and the server end even when an assertion
            // fails.
            queue.stop();
            server.stop(0);
        }
    }
}
