/*
 * Decides whether channel mappings can be requested from the IP EPG server for one list type and,
 * if so, enqueues the download. The request is sent only when IP EPG is supported, the device has
 * a TvDataManager, a sign-on cookie is present and not expired, an address is known, and the
 * manager has both a label and a non-empty channel list for the type. A failed check simply
 * returns, so a later onResult call must retry. The reply is handled by
 * ServerChannelMappingsCallback.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.epg.EpgUtils;
import com.ixdario.philipstvapp.epg.RecommendationListener;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DownloadManager;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.Country;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

public class ServerChannelMappingsFetcher implements ResultCallback {
    static final String TAG = ServerChannelMappingsFetcher.class.getSimpleName();

    private final AppDevice tvDevice;
    final RecommendationListener listener;

    public ServerChannelMappingsFetcher(AppDevice tvDevice, RecommendationListener listener) {
        this.tvDevice = tvDevice;
        this.listener = listener;
    }

    @Override
    public final void onResult(final String listType, final String version, final String ipAddress) {
        // get server channel mappings if available
        if (com.ixdario.philipstvapp.utils.AppUtils.isIpEpgSupported() && tvDevice != null) {
            // The manager is looked up as a device capability keyed by ServiceType, so a device
            // without one cannot fetch mappings.
            TvDataManager tvDataManager = (TvDataManager) tvDevice.getCapability(ServiceType.TV_DATA_MANAGER);
            if (tvDataManager == null) {
                new StringBuilder("getServerChannelMappings:TvDataManager is null:").append(listType).append(':').append(version);
                return;
            }
            AppEngine appEngine = AppEngine.getInstance();
            if (appEngine == null) {
                return;
            }
            final String ipepgCookie = Preferences.getString(SettingKey.IPEPG_COOKIE);
            DownloadManager downloadManager = appEngine.contentManager;
            // The expiry timestamp is read from the cookie string itself; a missing or expired
            // cookie means sign-on has not completed.
            if (ipepgCookie == null || EpgUtils.isExpired(EpgUtils.extractExpireTimeStamp(ipepgCookie))) {
                new StringBuilder("getServerChannelMappings:Signon not completed:").append(listType).append(':').append(version);
                return;
            }
            if (ipAddress == null) {
                new StringBuilder("getServerChannelMappings:oillist not downloaded:").append(listType).append(':').append(version);
                return;
            }
            if (ipepgCookie == null) {
                new StringBuilder("getServerChannelMappings:mIpepgCookie is null:").append(listType).append(':').append(version);
                return;
            }
            // A null label means the list is not yet known to the manager, so the request waits
            // for a later trigger.
            final String oillistId = tvDataManager.getChannelLabel(listType);
            if (oillistId == null) {
                new StringBuilder("getServerChannelMappings:version is null, waiting for trigger from TvDataManager:").append(listType).append(':').append(version);
                return;
            }
            List channels = tvDataManager.getChannelListOf(listType);
            if (channels == null || channels.isEmpty()) {
                new StringBuilder("getServerChannelMappings:channel list is null, waiting for trigger from TvDataManager:").append(listType).append(':').append(oillistId).append(':').append(version);
                return;
            }
            final Country country = tvDevice.dbDevice.country;
            // The URL is the address followed by the list type, so "base/" and "tv" give
            // "base/tv". The version is handed to the download manager along with the cookie.
            downloadManager.enqueueDownload(Priority.HIGH, ipAddress + listType, HttpMethod.GET, version, ContentEncoding.NONE, ipepgCookie, 2,
                    new ServerChannelMappingsCallback(this, listType, oillistId, version, country, tvDataManager), false);
        }
    }
}
