/*
 * Contract for observers of TV channel data, covering readiness of a TvDataManager with the list
 * needing sync, recording updates, changes of the current list or channel, errors and a reset.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.Recording;

public interface ChannelEventListener {

    void onDataReady(TvDataManager tvDataManager, String listNeedsSync);

    void onUpdate(Recording recordings);

    void onListChanged(String currentListId);

    void onChannelChanged(ChannelDbItem channelList, Channel2 channel);

    void onError();

    void reset();
}
