/*
 * Runnable that empties the EPG database through clearTables; which tables that covers is decided
 * there.
 */
package com.ixdario.philipstvapp.services;

public final class ClearCacheTask implements Runnable {
    final CutvService service;

    public ClearCacheTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.epgDatabase.clearTables();
    }
}
