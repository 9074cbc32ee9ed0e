/*
 * Reads the EPG database's current programs and hands the result unchanged to the MapCallback's
 * onResponse, within the same run as the read.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.MapCallback;

public final class ExportEpgTask implements Runnable {
    final CutvService service;
    final MapCallback callback;

    public ExportEpgTask(CutvService service, MapCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onResponse(service.epgDatabase.getCurrentPrograms());
    }
}
