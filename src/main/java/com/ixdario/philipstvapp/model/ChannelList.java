package com.ixdario.philipstvapp.model;

import java.util.List;

/**
 * A channel list as the TV sends it (channel database or favourite presets), before it is put in a
 * {@link ChannelList2}.
 */
public final class ChannelList {
    public final String id;
    public String version;
    public List<? extends Channel2> channels;
    public String installCountry;
    public String operator;

    public ChannelList(String id) {
        this.id = id;
    }
}
