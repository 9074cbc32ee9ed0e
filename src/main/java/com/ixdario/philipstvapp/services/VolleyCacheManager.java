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

    public com.android.volley.s requestQueue;
    private final static String TAG = VolleyCacheManager.class.getSimpleName();
    private final AppEngine engine;
    private final Context context;
    private com.android.volley.s defaultQueue;
    private com.android.volley.s certQueue;

    public com.android.volley.toolbox.l defaultImageLoader;
    public com.android.volley.toolbox.l certImageLoader;
    public com.android.volley.toolbox.l networkImageLoader;
    public final BitmapCache memoryCache = new BitmapCache();

    VolleyCacheManager(AppEngine appEngine, Context context1) {
        engine = appEngine;
        context = context1;
    }

    public final Bitmap getBitmap(String url) {
        return memoryCache.a(url);
    }

    public final void putBitmap(String url, Bitmap bm) {
        memoryCache.a(url, bm);
    }

    @Override
    public final ServiceType getType() {
        return ServiceType.CACHED_DOWNLOAD_MANAGER;
    }

    @Override
    public final boolean isInitialized() {
        return defaultQueue != null;
    }

    @Override
    public final boolean isPersistent() {
        return false;
    }

    @Override
    public final void initQueues() {
        if (defaultQueue == null) {
            File cacheDir = new File(context.getCacheDir(), "download_cache");
            com.android.volley.toolbox.j defaultImageCache = new com.android.volley.toolbox.j();
            com.android.volley.toolbox.j certImageCache = new com.android.volley.toolbox.j(CertificateUtils.fromCertificateFile("xtv_ca.crt"),
                    CertificateUtils.forHost("restfultv.vendor.example"));
            com.android.volley.toolbox.a_2 hurlstack = new com.android.volley.toolbox.a_2(defaultImageCache);
            com.android.volley.toolbox.a_2 certhurlstack = new com.android.volley.toolbox.a_2(certImageCache);
            com.android.volley.toolbox.d parentCache = new com.android.volley.toolbox.d(cacheDir);
            defaultQueue = new com.android.volley.s(parentCache, hurlstack, (byte) 0);
            defaultQueue.a();
            certQueue = new com.android.volley.s(parentCache, certhurlstack);
            certQueue.a();

            //Queue without the disk cache
            com.android.volley.toolbox.w noDiskCache = new com.android.volley.toolbox.w();
            requestQueue = new com.android.volley.s(noDiskCache, hurlstack, (byte) 0);
            requestQueue.a();
        }

        if (defaultImageLoader == null) {
            defaultImageLoader = new com.android.volley.toolbox.l(defaultQueue, memoryCache);
            certImageLoader = new com.android.volley.toolbox.l(certQueue, memoryCache);
            networkImageLoader = new com.android.volley.toolbox.l(requestQueue, memoryCache);
        }

        engine.onServiceStarted(this);
    }

    @Override
    public final void releaseQueues() {
        if (defaultImageLoader != null) {
            defaultImageLoader = null;
        }
        if (certImageLoader != null) {
            certImageLoader = null;
        }
        if (networkImageLoader != null) {
            networkImageLoader = null;
        }
        if (defaultQueue != null) {
            defaultQueue.b();
            defaultQueue = null;
        }
        if (certQueue != null) {
            certQueue.b();
            certQueue = null;
        }
        if (requestQueue != null) {
            requestQueue.b();
            requestQueue = null;
        }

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
    public final void onIdle() {

    }
}
