/*
 * Writes a collection of VOD program items through replaceVodPrograms, passing the same supplier
 * id, filter id and all flag that QueryVodProgramsTask filters on, plus a time value.
 */
package com.ixdario.philipstvapp.services;

import java.util.Collection;

public final class SaveVodTask implements Runnable {
    final CutvService service;
    final String supplierId;
    final String filterId;
    final Collection items;
    final boolean allFlag;
    final long time;

    public SaveVodTask(CutvService service, String supplierId, String filterId,
            Collection items, boolean allFlag, long time) {
        this.service = service;
        this.supplierId = supplierId;
        this.filterId = filterId;
        this.items = items;
        this.allFlag = allFlag;
        this.time = time;
    }

    @Override
    public final void run() {
        service.cutvVodDatabase.replaceVodPrograms(supplierId, filterId, items, allFlag, time);
    }
}
