/*
 * Hands a list of catch-up programmes to the database's replaceCutvPrograms when run. It passes
 * along the broadcaster, filter, all-broadcasters flag and time the task was built with.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

final class CutvProgramsSaveTask implements Runnable {
    final CutvService service;
    final String broadcasterId;
    final List programs;
    final String filterId;
    final boolean allFilter;
    final long time;

    /**
     * category becomes filterId and allCache becomes allFilter; the list is kept by reference, not
     * copied.
     */
    CutvProgramsSaveTask(CutvService service,
                         String broadcasterId, List programs,
                         String category, boolean allCache, long time) {
        this.service = service;
        this.broadcasterId = broadcasterId;
        this.programs = programs;
        this.filterId = category;
        this.allFilter = allCache;
        this.time = time;
    }

    @Override
    public void run() {
        service.cutvVodDatabase.replaceCutvPrograms(broadcasterId, programs,
                filterId, allFilter, time);
    }
}
