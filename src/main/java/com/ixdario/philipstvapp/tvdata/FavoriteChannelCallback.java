/*
 * Handles the reply to a channellists/<listId> request sent by ChannelDataFetcher.onLogoDone. It
 * mirrors ChannelDatabaseCallback, except that the body is parsed as channel presets.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelList;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

final class FavoriteChannelCallback extends DefaultResponseListener {
    final ChannelDataFetcher fetcher;
    final ChannelDbItem channelList;

    FavoriteChannelCallback(ChannelDataFetcher fetcher, ChannelDbItem actlistDb) {
        this.fetcher = fetcher;
        channelList = actlistDb;
    }

    @Override
    public final void onResponse(int responseCode, InputStream inputStream, String version, Map headers) {
        // Parsed with parseChannelPresets instead of the full list parser; the same result fields
        // are then forwarded to onChannelsUpdated.
        ChannelList result = EpgJsonParser.parseChannelPresets(AppUtils.readJson(inputStream), channelList.listId);
        fetcher.listener.onChannelsUpdated(channelList, result.channels, result.version, result.installCountry, result.operator);
    }

    @Override
    public final void onDownloadError(int responseCode, String error) {
        // The HTTP response code is passed on unchanged together with the requested list.
        fetcher.listener.onChannelChanged(channelList,responseCode );
    }

    @Override
    public final void onRedirect(String url, Map headers) {
        new StringBuilder("Channel Database Not Changed:").append(channelList.listId);
        // A redirect is treated as "not changed": the original list is reported back with no
        // parsed data.
        fetcher.listener.onChannelSelected(channelList);
    }
}
