/*
 * Runs once the stored ETag for a channel's logo has been loaded, and decides whether that logo
 * must be fetched again. It compares the stored ETag with the one the request map holds for the
 * same logo id. When they differ, it clears the stale logo and queues a new download through the
 * cache.
 */
package com.ixdario.philipstvapp.tvdata;

import android.text.TextUtils;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.services.EtagListener;

import java.util.Map;

final class LogoVersionCheck implements EtagListener {
    /** The channel logo cache. */
    final ChannelLogoCache logoCache;

    /** The request map. */
    final Map requestMap;

    /** The channel. */
    final Channel2 channel;


    LogoVersionCheck(ChannelLogoCache logoDownloader, Map map, Channel2 channelItem) {
        this.logoCache = logoDownloader;
        this.requestMap = map;
        this.channel = channelItem;
    }

    @Override
    public final void onEtagResult(String etag) {
        String TAG = ChannelLogoCache.TAG;
        // A logo id with no entry in the map gives null here.
        String requestEtag = (String) this.requestMap.get(channel.getLogoId());

        String type = this.logoCache.logoType;

        /*
         * If Cached logo is outdated or the logo does not exist
         * locally, start a new download...
         */
        if ((etag == null) || !TextUtils.equals(etag, requestEtag)) {
            // Removing the logo first also clears its stored ETag, so a download that never
            // completes is tried again at the next check.
            this.logoCache.removeStaleLogo(type, this.channel);
            String filePath = this.logoCache.resolveLogoPath(type, this.channel,
                    this.logoCache.session);
            String TAG3 = ChannelLogoCache.TAG;
            this.logoCache.downloadLogo(this.logoCache.logoType, this.channel, filePath);
        }
    }
}
