package com.ixdario.philipstvapp.model;

import java.util.List;

/**
 * A favourite list of a {@link FavoriteChannelList} (its parent, the list of all channels).
 * Its entries are {@link ChannelItem}s that stand for channels of the parent list.
 */
public final class FavoriteChannel extends ChannelList2 {

    public final FavoriteChannelList parent;

    public FavoriteChannel(ChannelDbItem config, FavoriteChannelList parent) {
        super(config);
        this.parent = parent;
    }

    @Override
    public final void setList(List list) {
        link(list);
        super.setList(list);
    }

    /** Links the entries of this list again to the channels of the parent list. */
    public final void refresh() {
        link(channels);
    }

    private void link(List list) {
        if (list == null) {
            return;
        }
        for (Object o : list) {
            if (o instanceof ChannelItem) {
                ChannelItem item = (ChannelItem) o;
                Channel2 channel = item.ccid != null ? parent.getChannelById(item.ccid) : null;
                item.channel = channel instanceof Channel ? (Channel) channel : null;
            }
        }
    }
}
