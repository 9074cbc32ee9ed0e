/*
 * Resolves an int id for an AppDevice from a package name, an activity class and an ItemListInfo.
 * It can also resolve a URL string for a ChannelDbItem and a Channel2.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.Channel2;

public interface IdResolver {
    int resolveId(AppDevice appDevice, String packageName, String activityClass, ItemListInfo itemListInfo);
    String resolveUrl(ChannelDbItem dbItem, Channel2 channel);
}
