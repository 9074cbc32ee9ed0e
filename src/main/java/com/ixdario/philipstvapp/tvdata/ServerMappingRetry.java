package com.ixdario.philipstvapp.tvdata;

/**
 * Asks the EPG manager again for the server channel mappings of a channel list
 * whose version did not match (posted with a delay by TvDataManager.setScidCcidMapping).
 */
final class ServerMappingRetry implements Runnable {
    /** The manager which houses TV Data. */
    private final TvDataManager manager;
    /** The channel list the mappings are for. */
    private final String tableId;
    /** The etag of the mappings last received. */
    private final String etag;

    ServerMappingRetry(final TvDataManager inManager, final String inTableId,
            final String inEtag) {
        super();
        manager = inManager;
        tableId = inTableId;
        etag = inEtag;
    }

    @Override
    public void run() {
        if (manager.isActive() && manager.epgManager != null) {
            manager.epgManager.requestChannelMapping(tableId, etag);
        }
    }
}
