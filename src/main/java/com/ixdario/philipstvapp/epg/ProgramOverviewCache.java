/*
 * Caches a program overview list per broadcaster id and fills it through the CutvService EPG
 * database. On a miss it caches a new empty list at once and posts an UpdateEpgTask with that
 * list, the broadcaster and the listener. Every cache access locks on the cache object.
 */
package com.ixdario.philipstvapp.epg;

import android.support.v4.util.LruCache;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.UpdateEpgTask;
import com.ixdario.philipstvapp.services.VodListener;

import java.util.ArrayList;
import java.util.List;

public class ProgramOverviewCache
{
    static final String tag = ProgramOverviewCache.class.getSimpleName();
    private final CutvService service;
    final LruCache cache;

    public ProgramOverviewCache(CutvService cutvService)
    {
        service = cutvService;
        cache = new ProgramLruCache();
    }

    public final List getProgramOverview(Channel2 broadcaster,
                                         VodListener listener)
    {
        List list = null;
        String id = broadcaster.getId();
        if (id != null)
        {
            synchronized (cache)
            {
                list = (List) cache.get(id);
            }
        }
        // A miss, or a broadcaster whose id is null, starts a load and still returns null.
        if (list == null)
        {
            loadProgramOverview(broadcaster, listener);
        }
        return list;
    }

    public final void clearCache()
    {
        synchronized (cache)
        {
            cache.evictAll();
        }
    }

    /**
     * Marks the broadcaster as updating and checks that callback is not null before the task is
     * posted to the EPG database.
     */
    final void loadProgramOverview(Channel2 broadcaster, VodListener callback)
    {
        new StringBuilder("putProgramOverviewFromDb:").append(broadcaster);

        ArrayList list = new ArrayList();
        String id = broadcaster.getId();
        if (id != null)
        {
            synchronized (cache)
            {
                // The empty list is cached before the task is posted, so a second lookup for the
                // same id gets that list and starts no new load. With a null id nothing is cached,
                // so every lookup loads again.
                cache.put(id, list);
            }
        }
        CutvService service = this.service;
        com.ixdario.philipstvapp.utils.Checks.checkNotNull(CutvService.TAG, callback);
        broadcaster.setUpdating(true);
        service.epgDatabase.post(new UpdateEpgTask(service, broadcaster, list, callback));
    }
}
