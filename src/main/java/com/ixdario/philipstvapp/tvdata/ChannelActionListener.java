/*
 * Callbacks for removing, updating or setting up a ChannelDbItem. Setup also passes a raw List, a
 * package filter, a type label and an extra string.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.ChannelDbItem;
import java.util.List;

public interface ChannelActionListener {
    void onRemove(ChannelDbItem dbItem);
    void onSetup(ChannelDbItem dbItem, List list, String packageFilter, String typeLabel, String extra);
    void onUpdate(ChannelDbItem dbItem);
}
