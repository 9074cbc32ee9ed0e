/*
 * Handles the reply to a server channel-mapping request enqueued by
 * ServerChannelMappingsFetcher.onResult. A body is parsed straight into the fetcher's
 * RecommendationListener. A redirect is taken as "mappings up to date" and triggers a channel-list
 * refresh on the TvDataManager. A download error or a finished notice posts
 * SERVER_CHANNEL_MAPPPINGS_ERROR with the list id.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.io.InputStream;
import java.util.Map;

final class ServerChannelMappingsCallback extends DefaultResponseListener {
    final ServerChannelMappingsFetcher outer;
    final String listId;
    final String version;
    final String ipAddress;
    final Country cache;
    final TvDataManager tvDataManager;

    /**
     * Fields are assigned by position, so a caller's argument order decides what listId, version
     * and ipAddress hold.
     */
    ServerChannelMappingsCallback(ServerChannelMappingsFetcher outer, String listId, String version, String ipAddress, Country country, TvDataManager tvDataManager) {
        this.outer = outer;
        this.listId = listId;
        this.version = version;
        this.ipAddress = ipAddress;
        this.cache = country;
        this.tvDataManager = tvDataManager;
    }

    @Override
    public final void onResponse(int responseCode, InputStream inputStream, String version, Map headers) {
        // The version given to the parser is this method's parameter, which shadows the field of
        // the same name.
        EpgJsonParser.parseChannelMapping(AppUtils.readJson(inputStream), listId, version, outer.listener);
    }

    @Override
    public final void onDownloadError(int responseCode, String error) {
        EventBus.post(EventType.SERVER_CHANNEL_MAPPPINGS_ERROR, listId);
        new StringBuilder("getServerChannelMappings:download error:").append(listId).append(':').append(version).append(':').append(ipAddress).append(':').append(responseCode);
    }

    @Override
    public final void onRedirect(String url, Map headers) {
        EventBus.post(EventType.MAPPINGS_UPTO_DATE);
        new StringBuilder("getServerChannelMappings:Data not changed:").append(listId).append(':').append(version).append(':').append(ipAddress).append(':').append(url);
        // The list is reloaded even though its mappings did not change.
        tvDataManager.refreshChannelList(listId);
    }

    @Override
    public final void onFinished(boolean finished) {
        // Posted whatever the value of finished, so listeners see the same event as for a download
        // error.
        EventBus.post(EventType.SERVER_CHANNEL_MAPPPINGS_ERROR, listId);
        new StringBuilder("getServerChannelMappings:download cancled:").append(listId).append(':').append(version).append(':').append(ipAddress).append(':').append(finished);
    }
}
