/*
 * Keeps decoded bitmaps in memory, keyed by URL, as the image cache for Volley's ImageLoader, with
 * a byte budget of a quarter of the heap limit. Reads and writes lock the shared LruCache, a
 * recycled bitmap found on read is dropped, and replacing an entry recycles the old bitmap first.
 */
package com.ixdario.philipstvapp.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    static final String TAG = BitmapCache.class.getSimpleName();
    public LruCache cache;

    public BitmapCache() {
        // The budget is in bytes because BitmapLruCache.sizeOf returns byte counts; for example, a
        // 256 MB heap limit gives 64 MB.
        int cacheSize = ((int) Runtime.getRuntime().maxMemory()) / 4;
        this.cache = new BitmapLruCache(this, cacheSize);
    }

    static int getBitmapSize(Bitmap bitmap) {
        int size;
        // Uses the most exact size the running API level offers: the allocation size from API 19,
        // the byte count from API 12, and otherwise row bytes times height.
        if (Build.VERSION.SDK_INT >= 19) {
            size = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= 12) {
            size = bitmap.getByteCount();
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }

    @Override
    public final Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            synchronized (this.cache) {
                bitmap = (Bitmap) this.cache.get(url);
                // A bitmap that was recycled elsewhere can't be drawn, so it counts as a miss and
                // is evicted.
                if (bitmap != null && bitmap.isRecycled()) {
                    this.cache.remove(url);
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            new StringBuilder("Warning!! key : ").append(url).append(" bitmap: ").append(bitmap);
            return;
        }

        synchronized (this.cache) {
            if (this.cache.get(url) != null) {
                Bitmap oldBitmap = (Bitmap) this.cache.remove(url);

                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }

            this.cache.put(url, bitmap);
        }
    }
}
