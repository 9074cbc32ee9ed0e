package com.ixdario.philipstvapp.services;

public final class ClearChannelTablesTask implements Runnable {
    final CutvService service;

    public ClearChannelTablesTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ChannelDatabase channelDatabase = service.channelDatabase;
        channelDatabase.database.delete("channel_master_table", null, null);
        channelDatabase.database.delete("parent_channel_table", null, null);
        channelDatabase.database.delete("favorities_table", null, null);
    }
}
