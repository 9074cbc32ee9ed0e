/*
 * Handles the reply to the root IP EPG data URL requested by ChannelDataFetcher.onLogoStop, and
 * passes the parsed channel-list references to the fetcher's listener.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

final class ChannelListCallback extends DefaultResponseListener {
    final ChannelDataFetcher fetcher;

    ChannelListCallback(ChannelDataFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onResponse(int responseCode, InputStream inputStream, String version, Map headers) {
        final List items = EpgJsonParser.parseListReferences(AppUtils.readJson(inputStream));

        if (items != null) {
            // Only a non-null parse result reaches the listener as loaded lists.
            fetcher.listener.onChannelListLoaded(items);
        } else {
            /**
             * we should have a channel list, if not, force refresh.
             */
            fetcher.listener.onRefreshRequested();
        }
    }

    @Override
    public final void onDownloadError(int responseCode, String error) {
        // A download failure takes the same path as an unparseable reply, so both failures end in
        // a refresh request.
        fetcher.listener.onRefreshRequested();
    }
}
