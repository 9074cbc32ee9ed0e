/*
 * Manages three Volley request queues, with an image loader on each, and all three loaders share
 * one in-memory bitmap cache. start() builds the queues once. The default and certificate queues
 * share a disk cache in download_cache under the app cache directory, and the certificate queue
 * gets its SSL socket factory from a certificate file. requestQueue keeps nothing on disk. stop()
 * drops the loaders, stops and clears the queues and empties the bitmap cache; start and stop each
 * report to the engine.
 */
package com.ixdario.philipstvapp.services;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdario.philipstvapp.utils.BitmapCache;
import com.ixdario.philipstvapp.utils.CertificateUtils;

import java.io.File;

/**
 * Control point service that manages the Volley request queues, their image loaders and the in-memory bitmaps
 */

public class VolleyCacheManager implements ControlPointService {

    /**
     * Null until start() and again after stop(), so callers must check it.
     */
    public com.android.volley.RequestQueue requestQueue;
    private final static String TAG = VolleyCacheManager.class.getSimpleName();
    private final AppEngine engine;
    private final Context context;
    private com.android.volley.RequestQueue defaultQueue;
    private com.android.volley.RequestQueue certQueue;

    public com.android.volley.toolbox.ImageLoader defaultImageLoader;
    public com.android.volley.toolbox.ImageLoader certImageLoader;
    public com.android.volley.toolbox.ImageLoader networkImageLoader;
    /**
     * Shared by all three loaders, so a bitmap fetched through one queue is served from memory to
     * the others.
     */
    public final BitmapCache memoryCache = new BitmapCache();

    VolleyCacheManager(AppEngine appEngine, Context context1) {
        engine = appEngine;
        context = context1;
    }

    public final Bitmap getBitmap(String url) {
        return memoryCache.getBitmap(url);
    }

    public final void putBitmap(String url, Bitmap bm) {
        memoryCache.putBitmap(url, bm);
    }

    @Override
    public final ServiceType getServiceType() {
        return ServiceType.CACHED_DOWNLOAD_MANAGER;
    }

    @Override
    public final boolean isRunning() {
        // Running is judged by defaultQueue alone, which start() and stop() set and clear together
        // with the other queues.
        return defaultQueue != null;
    }

    @Override
    public final boolean supportsRestart() {
        // Returning false keeps this service running when the engine stops the restartable
        // services.
        return false;
    }

    @Override
    public final void start() {
        // The guard makes repeated start() calls build the queues only once.
        if (defaultQueue == null) {
            File cacheDir = new File(context.getCacheDir(), "download_cache");
            com.android.volley.toolbox.HurlStack defaultImageCache = new com.android.volley.toolbox.HurlStack();
            com.android.volley.toolbox.HurlStack certImageCache = new com.android.volley.toolbox.HurlStack(null, CertificateUtils.fromCertificateFile("xtv_ca.crt")) {
                @Override
                protected java.net.HttpURLConnection createConnection(java.net.URL url) throws java.io.IOException {
                    java.net.HttpURLConnection connection = super.createConnection(url);
                    // The host name verifier is set only on HTTPS connections; plain HTTP
                    // connections pass through unchanged.
                    if (connection instanceof javax.net.ssl.HttpsURLConnection) {
                        ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(CertificateUtils.forHost("restfultv.vendor.example"));
                    }
                    return connection;
                }
            };
            com.android.volley.toolbox.BasicNetwork hurlstack = new com.android.volley.toolbox.BasicNetwork(defaultImageCache);
            com.android.volley.toolbox.BasicNetwork certhurlstack = new com.android.volley.toolbox.BasicNetwork(certImageCache);
            // One disk cache backs both the default and the certificate queue.
            com.android.volley.toolbox.DiskBasedCache parentCache = new com.android.volley.toolbox.DiskBasedCache(cacheDir);
            defaultQueue = new com.android.volley.RequestQueue(parentCache, hurlstack);
            defaultQueue.start();
            certQueue = new com.android.volley.RequestQueue(parentCache, certhurlstack);
            certQueue.start();

            //Queue without the disk cache
            com.android.volley.toolbox.NoCache noDiskCache = new com.android.volley.toolbox.NoCache();
            // Reuses the default network, so this queue sends requests as the default one does but
            // stores nothing on disk.
            requestQueue = new com.android.volley.RequestQueue(noDiskCache, hurlstack);
            requestQueue.start();
        }

        // Loaders are built after the queues exist, because each loader is bound to its queue.
        if (defaultImageLoader == null) {
            defaultImageLoader = new com.android.volley.toolbox.ImageLoader(defaultQueue, memoryCache);
            certImageLoader = new com.android.volley.toolbox.ImageLoader(certQueue, memoryCache);
            networkImageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, memoryCache);
        }

        // Reported on every call, even when everything already existed.
        engine.onServiceStarted(this);
    }

    @Override
    public final void stop() {
        if (defaultImageLoader != null) {
            // Loaders are dropped first; stop() nulls each queue after stopping it, so a later
            // start() rebuilds everything.
            defaultImageLoader = null;
        }
        if (certImageLoader != null) {
            certImageLoader = null;
        }
        if (networkImageLoader != null) {
            networkImageLoader = null;
        }
        if (defaultQueue != null) {
            defaultQueue.stop();
            defaultQueue = null;
        }
        if (certQueue != null) {
            certQueue.stop();
            certQueue = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

        // Evicting every bitmap frees the memory that all three loaders shared.
        memoryCache.cache.evictAll();
        engine.onServiceStopped(this);

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void rescan() {

    }
}
