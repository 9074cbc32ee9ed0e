package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.watchlater.WatchLaterListener;

import java.util.List;

public final class WatchLaterLoadTask implements Runnable {
    final CutvService service;
    final WatchLaterListener listener;

    public WatchLaterLoadTask(CutvService service, WatchLaterListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        final List items = service.watchLaterDatabase.getItems();
        listener.onItemsLoaded(items);
    }
}
