/*
 * ArrayDeque capped at 20 entries: adding to a full queue first drops the oldest, front entry.
 */
package com.ixdario.philipstvapp.gcm;

import java.util.ArrayDeque;

public final class RecentMessageQueue
        extends ArrayDeque {

    public final int capacity;

    public RecentMessageQueue() {
        super(20);
        capacity = 20;
    }

    @Override
    public final boolean add(Object object) {
        if (size() >= capacity) {
            super.removeFirst();
        }
        return super.add(object);
    }
}
