/*
 * Handles a failed logo request that was queued to follow a redirect. It sets the channel's logo
 * error flag from the HTTP status and, on a 302, queues the Location URL again with a new pair of
 * these listeners, so each further redirect in a chain is followed too.
 */
package com.ixdario.philipstvapp.tvdata;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.utils.CookieRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LogoDownloadErrorListener implements Response.ErrorListener {

    /** The channel logo cache. */
    final ChannelLogoCache logoCache;

    /** The logo type. */
    final String channelId;

    /** The item. */
    final Channel2 channel;

    LogoDownloadErrorListener(ChannelLogoCache logoDownloader, String type, Channel2 channelItem) {
        this.logoCache = logoDownloader;
        this.channelId = type;
        this.channel = channelItem;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        new StringBuilder("onGetError()==> type: ").append(channelId)
                .append(", item:").append(channel)
                .append(", error: ").append(error);

        // An error with no HTTP response leaves the channel's logo error flag unchanged.
        if (error != null) {
            NetworkResponse volleyError = error.networkResponse;
            if (volleyError != null) {
                int statusCode = volleyError.statusCode;
                new StringBuilder("Logo downloaded Failed for:").append(channelId).append(":").append(channel).append("http error : ").append(volleyError.statusCode);

                // 404 and 302 are not counted as logo errors; any other status, for example 500,
                // sets the flag.
                if (statusCode != 404 && statusCode != 302) {
                    channel.setLogoError(true);
                } else {
                    channel.setLogoError(false);

                    /* Follow the redirect. */
                    if (statusCode == 302) {
                        String path = volleyError.headers.get("Location");
                        if(path != null && logoCache.volleyQueue != null) {
                            // The redirect target gets the IP EPG cookie only if its host is the
                            // logo server's own, and it is saved to the same cache path as the
                            // first request.
                            logoCache.volleyQueue.add(new CookieRequest(path, logoCache.cookieFor(path),
                                    logoCache.resolveLogoPath(channelId, channel, logoCache.session),
                                    new LogoDownloadSuccessListener(logoCache, channelId, channel),
                                    new LogoDownloadErrorListener(logoCache, channelId, channel)));
                        }
                    }
                }
            }
        }
    }
}
