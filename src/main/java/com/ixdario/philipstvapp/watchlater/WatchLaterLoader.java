/*
 * Holds the last loaded watch later items and starts reloads: loadItems posts a WatchLaterLoadTask
 * on the service's watch later database queue, together with a callback that refills items when
 * the task reports.
 */
package com.ixdario.philipstvapp.watchlater;

import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.WatchLaterLoadTask;

import java.util.ArrayList;
import java.util.List;

public class WatchLaterLoader {

    private static final String TAG = WatchLaterLoader.class.getSimpleName();
    /**
     * Filled in place by WatchLaterLoadCallback; the reference never changes.
     */
    final List items = new ArrayList();
    private final CutvService service;

    public WatchLaterLoader(final CutvService service) {
        this.service = service;
    }

    /**
     * Posts a task that loads the watch later items; invoked from WatchLaterFragment.
     */
    public final void loadItems() {
        CutvService cutvService = this.service;
        ItemsLoadedListener watchLaterListCallback = new WatchLaterLoadCallback(this);
        cutvService.watchLaterDatabase.post(new WatchLaterLoadTask(cutvService, watchLaterListCallback));
    }
}
