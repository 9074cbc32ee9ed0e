/*
 * Reads the watch-later items from the service's database when run and passes the list unchanged
 * to the listener's onItemsLoaded. The listener must be non-null.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.watchlater.ItemsLoadedListener;

import java.util.List;

public final class WatchLaterLoadTask implements Runnable {
    final CutvService service;
    final ItemsLoadedListener listener;

    public WatchLaterLoadTask(CutvService service, ItemsLoadedListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        final List items = service.watchLaterDatabase.getWatchLaterItems();
        listener.onItemsLoaded(items);
    }
}
