/*
 * Saves a fresh set of server channel mappings, keeping each mapping's downloaded update count
 * from the stored copy, then rereads the saved mappings and reports them.
 */
package com.ixdario.philipstvapp.services;

import java.util.Collection;
import java.util.Map;

import com.ixdario.philipstvapp.model.ChannelMapping;

public final class MergeAndSaveTask implements Runnable {
    final CutvService service;
    final Map map;
    final ContentListener callback;

    public MergeAndSaveTask(CutvService service, Map map, ContentListener callback) {
        this.service = service;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public final void run() {
        EpgDatabase epgDatabase = service.epgDatabase;
        Map map = this.map;
        Map stored = epgDatabase.getRcidMappings();
        if (stored != null) {
            // keep the locally stored state of mappings that already exist
            for (ChannelMapping mapping : (Collection<ChannelMapping>) map.values()) {
                // Stored mappings are keyed by id: stored A with count 5 and incoming A with count
                // 0 saves A with 5, while a new id keeps its own count.
                ChannelMapping storedMapping = (ChannelMapping) stored.get(mapping.id);
                if (storedMapping != null) {
                    mapping.downloadedUpdateCount = storedMapping.downloadedUpdateCount;
                }
            }
        }
        epgDatabase.replaceServerMappings(map);

        // Reading back after the write gives the listener what was stored; an empty result is
        // reported as null.
        Map rcidMappings = service.epgDatabase.getRcidMappings();
        if (!rcidMappings.isEmpty()) {
            callback.onRcidMappingReceived(rcidMappings);
        } else {
            callback.onRcidMappingReceived(null);
        }
    }
}
