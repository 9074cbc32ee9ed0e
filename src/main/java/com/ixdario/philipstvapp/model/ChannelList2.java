package com.ixdario.philipstvapp.model;

import com.ixdario.philipstvapp.utils.Checks;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object that contains a 'custom list' of channels from the TV.<br>
 *  Upon setting the list, EventType.CHANNEL_LIST_RECEIVED is raised.
 */
public abstract class ChannelList2 {

    private static final String TAG = ChannelList2.class.getSimpleName();
    /**
     * Rebuilt by setList from channels. With duplicate ccids the later entry wins here, while
     * channels keeps both.
     */
    public final Map<String, Channel2> channelsById = new HashMap<>();
    public List<Channel2> channels = null;
    public final ChannelDbItem config;

    /**
     * Initializes a new ChannelList.
     */
    public ChannelList2(ChannelDbItem config) {
        Checks.checkNotNull(TAG, config);

        this.config = config;
    }

    /**
     * Gets the channel in this list at the position specified by the given zero-based index.
     * @param index The zero-based index.
     * @return The channel or null if the index is out of bounds.
     */
    public final Channel2 getChannel(int index) {
        // Returns null when no list is set or the index reaches the list size.
        return (channels == null || index >= size() || index >= channels.size()) ? null : channels.get(index);
    }

    public String getName() {
        return config.name;
    }

    public void setLogoUrl(String logoUrl) {
        config.logoUrl = logoUrl;
    }

    /**
     * Elements must be Channel2 because the loop casts each one. A null list leaves the map empty
     * and size() at 0, and the event is posted either way.
     */
    public void setList(List list) {
        final ChannelDbItem item = config;
        new StringBuilder("setList:").append(item.id).append(" parent:").append(item.parentId);
        // Cleared first so ccids from the previous list don't survive.
        channelsById.clear();
        channels = list;

        if (channels != null) {
            new StringBuilder("------list size: ").append(list.size());
            for (Channel2 channel : channels) {
                new StringBuilder("------Put(").append(config.id).append("): ").append(channel);
                channelsById.put(channel.getCcid(), channel);
            }
        } else {
            new StringBuilder("setList:").append(config.id).append(" list is NULL");
        }
        EventBus.post(EventType.CHANNEL_LIST_RECEIVED, config);
    }

    public void setName(String name) {
        config.name = name;
    }

    public final int size() {
        int count = channels != null ? channels.size() : 0;
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Lists are identified by config id, ignoring case. config.id must be non-null on this
        // side.
        if (obj instanceof ChannelList2) {
            ChannelList2 other = (ChannelList2) obj;
            result = config.id.equalsIgnoreCase(other.config.id);
        }
        return result;
    }

    /**
     * Gets the Channel with specified CCID.
     * @param ccid
     * @return The Channel2 or NULL
     */
    public final Channel2 getChannelById(String ccid) {
        return channelsById != null ? channelsById.get(ccid) : null;
    }

    public final void setFrequency(String frequency) {
        final ChannelDbItem item = config;
        item.frequency = frequency;
    }

    public final void setServiceType(String serviceType) {
        final ChannelDbItem item = config;
        item.serviceType = serviceType;
    }

    @Override
    public int hashCode() {
        return config.id.hashCode();
    }

    public final void setNetwork(String network) {
        final ChannelDbItem item = config;
        item.network = network;
    }
}
