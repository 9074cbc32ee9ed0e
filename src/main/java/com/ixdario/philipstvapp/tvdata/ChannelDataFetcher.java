/*
 * Sends HTTP GET requests to the IP EPG data URL held by the EPG manager, and routes each reply to
 * a small response listener that reports back to the ChannelDataListener given at construction.
 * onLogoStop requests the root URL, and ChannelListCallback reads it as list references.
 * onLogoRequest and onLogoDone both request channellists/<listId>, but hand the body to different
 * parsers: ChannelDatabaseCallback and FavoriteChannelCallback. Each request is enqueued at HIGH
 * priority with the EPG cookie, and nothing is sent while the data URL is null. Logo batches go to
 * a ChannelLogoCache, which onLogoError cancels.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Checks;

import java.util.List;
import java.util.Map;

/**
 * Fetches channel lists and their channels from the IP EPG server.
 */
public class ChannelDataFetcher implements LogoCallback {
    static final String TAG = ChannelDataFetcher.class.getSimpleName();
    private final EpgManager epgConfig;
    private final DownloadManager engineService;
    private final LogoDownloader logoDownloader;
    /**
     * Package-private so the response callbacks can reach it through their fetcher reference.
     */
    final ChannelDataListener listener;
    private final AppDevice tvDevice;

    /**
     * Both arguments are checked for null first; the download manager and EPG manager are taken
     * from the AppEngine singleton at construction time, not per request.
     */
    public ChannelDataFetcher(AppDevice tvDevice, ChannelDataListener listener) {
        Checks.checkNotNull(TAG, tvDevice);
        Checks.checkNotNull(TAG, listener);

        engineService = AppEngine.getInstance().contentManager;
        epgConfig = AppEngine.getInstance().epgManager;
        this.listener = listener;
        this.tvDevice = tvDevice;
        logoDownloader = new ChannelLogoCache(this.tvDevice);
    }

    /**
     * Resolves the location of the logo if cached.
     */
    @Override
    public final String resolveLogo(ChannelDbItem channelList, String ccid) {
        // Delegates to the static lookup, which returns the cached file path only if the file
        // already exists on disk, otherwise null.
        return ChannelLogoDownloader.findLogoPath(tvDevice, ccid, channelList.listId);
    }

    @Override
    public final void onLogoRequest(ChannelDbItem actlistDb) {
        String listId = actlistDb.listId;
        new StringBuilder("getChannelsForChannelList").append(listId);

        final String ipepgDataUrl = epgConfig.getIpepgDataUrl();
        if (ipepgDataUrl != null) {
            // For a data URL "base/" and list id "7" this gives "base/channellists/7".
            String url = ipepgDataUrl + "channellists/" + listId;
            engineService.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, epgConfig.ipepgCookie, 2,
                    new ChannelDatabaseCallback(this, actlistDb), false);
        }
    }

    @Override
    public final void onLogoBatch(ChannelDbItem actlistDb, List actlist, Map favorites) {
        // An empty or null channel list starts no logo download at all.
        if (actlist != null && actlist.size() > 0) {
            new StringBuilder(" fetchChannelLogos()==> ").append(actlist.size());
            logoDownloader.start(actlistDb, actlist, favorites);
        }
    }

    @Override
    final public void onLogoStart() {
        listener.onSync();
    }

    @Override
    public final void onLogoStop() {
        String ipepgDataUrl = epgConfig.getIpepgDataUrl();
        if (ipepgDataUrl != null) {
            // Requests the root data URL itself; the reply lists the available channel lists.
            engineService.enqueueDownload(Priority.HIGH, ipepgDataUrl, HttpMethod.GET, null, ContentEncoding.NONE, epgConfig.ipepgCookie, 2,
                    new ChannelListCallback(this), false);
        }
    }

    @Override
    public final void onLogoDone(ChannelDbItem actlistDb) {
        final String listId = actlistDb.listId;
        new StringBuilder("getChannelsForFavoriteList:").append(listId);
        final String ipepgDataUrl = epgConfig.getIpepgDataUrl();
        if (ipepgDataUrl == null) {
            return;
        }

        // Same URL as onLogoRequest; only the callback differs, parsing the body as presets
        // instead of a full channel list.
        String url = ipepgDataUrl + "channellists/" + listId;
        engineService.enqueueDownload(Priority.HIGH, url, HttpMethod.GET, null, ContentEncoding.NONE, epgConfig.ipepgCookie, 2,
                new FavoriteChannelCallback(this, actlistDb), false);
    }

    @Override
    public final void onLogoError() {
       logoDownloader.cancel();
    }
}
