/*
 * LruCache behind BitmapCache that weighs each entry by its bitmap's byte size, so its limit is a
 * byte budget.
 */
package com.ixdario.philipstvapp.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        Bitmap old = (Bitmap) oldValue;
        String str = BitmapCache.TAG;
        // Recycles bitmaps that are removed or replaced on purpose, but not those evicted for
        // space.
        if (!evicted && old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    @Override
    protected final int sizeOf(Object obj, Object obj2) {
        int c = BitmapCache.getBitmapSize((Bitmap) obj2);
        String str = BitmapCache.TAG;
        return c;
    }
}
