/*
 * Deletes every row of the channel master, parent channel and favourites tables.
 */
package com.ixdario.philipstvapp.services;

public final class ClearChannelTablesTask implements Runnable {
    final CutvService service;

    public ClearChannelTablesTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The three deletes run with no transaction, so one that throws leaves the tables before
        // it already emptied.
        ChannelDatabase channelDatabase = service.channelDatabase;
        channelDatabase.db.delete("channel_master_table", null, null);
        channelDatabase.db.delete("parent_channel_table", null, null);
        channelDatabase.db.delete("favorities_table", null, null);
    }
}
