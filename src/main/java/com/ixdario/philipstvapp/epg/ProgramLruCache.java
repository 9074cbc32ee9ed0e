/*
 * LRU cache of program lists that counts entries rather than bytes.
 */
package com.ixdario.philipstvapp.epg;

import android.support.v4.util.LruCache;

import java.util.List;

final class ProgramLruCache extends LruCache {
    public ProgramLruCache() {
        // Because sizeOf returns 1, this limit means at most 250 keys.
        super(250);
    }

    /**
     * A list that is evicted, replaced or removed is cleared, so any holder of that list sees it
     * become empty.
     */
    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        List list = (List) oldValue;
        String s = ProgramOverviewCache.tag;
        if (list != null) {
            list.clear();
        }
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return 1;
    }

}
