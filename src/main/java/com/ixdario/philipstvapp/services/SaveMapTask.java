/*
 * Replaces all stored EPG data with a new set of server mappings, then rereads and reports them,
 * or null when none were stored.
 */
package com.ixdario.philipstvapp.services;

import java.util.Map;

public final class SaveMapTask implements Runnable {
    final CutvService service;
    final Map map;
    final ContentListener callback;

    public SaveMapTask(CutvService service, Map map, ContentListener callback) {
        this.service = service;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public final void run() {
        EpgDatabase epgDatabase = service.epgDatabase;
        Map map = this.map;
        // clearTables runs before the write, so unlike MergeAndSaveTask no stored update counts
        // carry over into the new mappings.
        epgDatabase.clearTables();
        epgDatabase.replaceServerMappings(map);
        Map rcidMappings = service.epgDatabase.getRcidMappings();
        if (!rcidMappings.isEmpty()) {
            callback.onRcidMappingReceived(rcidMappings);
        } else {
            callback.onRcidMappingReceived(null);
        }
    }
}
