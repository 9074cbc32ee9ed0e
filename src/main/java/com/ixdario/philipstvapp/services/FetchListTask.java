/*
 * Reads the reminder programs from the recording database and passes the resulting list straight
 * to the VodListener's onList.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

final class FetchListTask implements Runnable {
    final CutvService service;
    final VodListener callback;

    FetchListTask(CutvService service, VodListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        List list = service.recordingDatabase.getReminderPrograms();
        callback.onList(list);
    }
}
