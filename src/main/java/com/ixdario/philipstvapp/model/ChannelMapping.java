package com.ixdario.philipstvapp.model;

/**
 * The RCID mapping of a channel: the id (rcid) under which the EPG server keeps the programme data
 * of the channel with service id {@code id} (scid), how many update files the server has for it
 * and how many of them were downloaded.
 */
public final class ChannelMapping {
    public final String id;
    public final String rcid;
    public int serverUpdateCount;
    public int downloadedUpdateCount;

    public ChannelMapping(String scid, String rcid, int serverUpdateCount, int downloadedUpdateCount) {
        this.id = scid;
        this.rcid = rcid;
        this.serverUpdateCount = serverUpdateCount;
        this.downloadedUpdateCount = downloadedUpdateCount;
    }

    @Override
    public final String toString() {
        return "[SCID:" + id + ",RCID:" + rcid + ",Server:" + serverUpdateCount + ",Downloaded:" + downloadedUpdateCount + "]";
    }
}
