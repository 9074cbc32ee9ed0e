/*
 * Listener for channel events: a changed item with an int, a loaded list, a name, a selection, a
 * bulk update with filter strings, and requests to refresh and to sync.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import java.util.List;

public interface ChannelDataListener {
    void onChannelChanged(ChannelDbItem dbItem, int i);
    void onChannelListLoaded(List list);
    void onChannelName(String name);
    void onChannelSelected(ChannelDbItem dbItem);
    void onChannelsUpdated(ChannelDbItem dbItem, List list, String packageFilter, String typeLabel, String extra);
    void onRefreshRequested();
    void onSync();
}
