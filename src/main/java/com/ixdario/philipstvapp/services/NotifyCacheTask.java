/*
 * Reports the stored rcid mappings to the listener, sending null instead of an empty map, so the
 * listener gets a single sign for none.
 */
package com.ixdario.philipstvapp.services;

import java.util.Map;

final class NotifyCacheTask implements Runnable {
    final CutvService service;
    final ContentListener callback;

    NotifyCacheTask(CutvService service, ContentListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map map = service.epgDatabase.getRcidMappings();
        if (!map.isEmpty()) {
            callback.onRcidMappingReceived(map);
        } else {
            callback.onRcidMappingReceived(null);
        }
    }
}
