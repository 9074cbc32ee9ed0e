package com.ixdario.philipstvapp.model;

/**
 * One entry of the server's channel mapping of a channel list: the service id (scid) of a channel
 * of the TV (ccid), its logo id and whether it has EPG data and recommendations.
 */
public final class ChannelEntry {
    public String ccid;
    public String scid;
    public String logo;
    public boolean epgDefault;
    public boolean recommend;

    @Override
    public final String toString() {
        return "[CCID:" + ccid + ",SCID:" + scid + ",Logo:" + logo + ",EPG:" + epgDefault + ",Recommend:" + recommend + "]";
    }
}
