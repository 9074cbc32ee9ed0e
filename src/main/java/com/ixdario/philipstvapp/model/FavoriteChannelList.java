/*
 * Keeps the favourite sub-lists that belong to one channel list in step with it.
 * addFavoriteChannel replaces any favourite with the same id and refreshes the new one at once if
 * the channel list is already set. setList replaces the list and then refreshes every favourite,
 * so favourites added before the list arrives are filled in later. applyScidMapping attaches
 * service data from display entries and a mapping table to the loaded channels, then posts
 * CHANNEL_LIST_RECEIVED.
 */
package com.ixdario.philipstvapp.model;

import android.text.TextUtils;

import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list 'rooted' at a favorite item, with convenience methods to get/find specific channel list
 * items from the favorite.
 */
public class FavoriteChannelList extends ChannelList2 {

    private static final String TAG2 = FavoriteChannelList.class.getSimpleName();

    public final List<FavoriteChannel> favoriteChannels = new ArrayList<>();

    public FavoriteChannelList(ChannelDbItem config) {
        super(config);
    }

    /**
     * Returns true for an empty string, since the loop never runs. It uses Character.isDigit, so
     * any Unicode digit counts.
     */
    static boolean isDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }

    public final void addFavoriteChannel(ChannelDbItem config) {
        // Removing first keeps at most one favourite per id.
        removeFavoriteChannel(config.id);
        final String ccid = config.id;
        new StringBuilder("addFavoriteChannelTableItem:").append(this.config.id).append(" favId:").append(ccid);
        FavoriteChannel safe = new FavoriteChannel(config, this);

        // Before the first setList there is nothing to refresh from; setList refreshes every
        // favourite then.
        if (channels != null) {
            safe.refresh();
        }
        favoriteChannels.add(safe);
    }

    @Override
    public final void setList(List list) {
        // The base call rebuilds channelsById and posts CHANNEL_LIST_RECEIVED before the
        // favourites are refreshed.
        super.setList(list);
        for (FavoriteChannel fav : favoriteChannels) {
            fav.refresh();
        }
    }

    public final void applyScidMapping(List<ChannelEntry> displaySettings, Map<String, ChannelMapping> mapping) {
        // Mapping fields are cleared on every loaded Channel only when a non-empty mapping is
        // given. With a null or empty mapping, values from earlier calls stay on channels the
        // entries do not cover.
        if (mapping != null && !mapping.isEmpty()) {
            if (channels != null) {
                for (Channel2 ch2 : channels) {
                    if (ch2 instanceof Channel) {
                        Channel channel = (Channel) ch2;
                        channel.epg = false;
                        channel.recommended = false;
                        channel.scid = null;
                        channel.rcid = null;
                        channel.logoId = null;
                        channel.serverUpdateCount = 0;
                        channel.downloadedUpdateCount = -1;
                    }
                }
            }
        }
        final Map<String, Channel2> cache = channelsById;
        new StringBuilder("markScidMapping()==> Source List Size : ").append(cache.size()).append(", Mapping List Size :").append(displaySettings.size());
        // Each entry is looked up by its ccid as a string, and entries with no loaded channel are
        // skipped. A match must be a Channel, or the cast throws ClassCastException.
        for (ChannelEntry ds : displaySettings) {
            String seq = String.valueOf(ds.ccid);
            Channel item = (Channel) cache.get(seq);
            StringBuilder sb = new StringBuilder();
            if (item == null) {
                sb.append("markScidMapping()==>Item ").append(seq).append(" Mapping to NULL");
            } else {
                sb.append("markScidMapping()==>Item ").append(seq).append(" Mapping to ").append(ds.scid);
            }

            if (item != null) {
                item.scid = String.valueOf(ds.scid);
                item.logoId = String.valueOf(ds.logo);
                item.epg = ds.epgDefault;
                item.recommended = ds.recommend;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("setMappingDetails()==>SCID:")
                        .append(item.scid).append(" ,LogoId:").append(item.logoId).append(" ,EPG:")
                        .append(item.epg).append(" ,IsRecommend:").append(item.recommended);
                String scid = ds.scid;
                // rcid and the update counts come only from a mapping row keyed by a non-empty
                // scid. Otherwise they keep their reset or earlier values.
                if (scid != null && !TextUtils.isEmpty(scid) && mapping != null) {
                    final ChannelMapping channelMapping = mapping.get(scid);
                    if (channelMapping != null) {
                        item.rcid = channelMapping.rcid;
                        item.serverUpdateCount = channelMapping.serverUpdateCount;
                        item.downloadedUpdateCount = channelMapping.downloadedUpdateCount;
                    }
                }
                StringBuilder sb3 = new StringBuilder();
                sb3.append("setMappingDetails for CCID: ").append(item.ccid).append(":").append(item.scid).append(":").append(item.name);
            }
        }
        EventBus.post(EventType.CHANNEL_LIST_RECEIVED, this.config);
    }


    public final void removeFavoriteChannel(String favId) {
        for (int i = 0; i < favoriteChannels.size(); i++) {
            // The break stops after the first match, so the index shift caused by remove does not
            // matter.
            if (favoriteChannels.get(i).config.id.equals(favId)) {
                favoriteChannels.remove(i);
                break;
            }
        }
    }

    /**
     * Returns the matching favourite, typed as ChannelList2, or null.
     */
    public final ChannelList2 findFavoriteChannel(String ccid) {
        for (FavoriteChannel favoriteChannel : favoriteChannels) {
            if (favoriteChannel.config.id.equals(ccid)) {
                return favoriteChannel;
            }
        }
        return null;
    }
}
