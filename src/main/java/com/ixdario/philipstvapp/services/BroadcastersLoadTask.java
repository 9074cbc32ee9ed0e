/*
 * Reads the broadcaster list from the service's catch-up database when run and passes it unchanged
 * to the listener's onBroadcastersLoaded. The listener must be non-null, since it is called
 * without a check.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public final class BroadcastersLoadTask implements Runnable {
    final CutvService service;
    final ProgramListListener listener;

    public BroadcastersLoadTask(CutvService service, ProgramListListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        final List result = service.cutvVodDatabase.getCutvBroadcasters();
        listener.onBroadcastersLoaded(result);
    }
}
