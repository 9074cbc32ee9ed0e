/*
 * Deletes every row of watch_later_table in one call; the null where clause is what selects all
 * rows.
 */
package com.ixdario.philipstvapp.services;

public final class ClearWatchLaterTask implements Runnable {
    final CutvService service;

    public ClearWatchLaterTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.watchLaterDatabase.database.delete("watch_later_table", null, null);
    }
}
