/*
 * Completes a first logo download queued by ChannelLogoCache.downloadLogo: it writes the response
 * body to the response's path, stores the ETag under the channel's logo id, and posts
 * CHANNEL_LOGO_FETCHED.
 */
package com.ixdario.philipstvapp.tvdata;

import com.android.volley.Response;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.LogoEtagStore;
import com.ixdario.philipstvapp.utils.ResponseData;

import java.io.FileOutputStream;
import java.io.IOException;

final class LogoFetchSuccessListener implements Response.Listener {
    /** The channel logo cache. */
    final ChannelLogoCache logoCache;

    /** The logo type. */
    final String channelId;

    /** The item. */
    final Channel2 channel;

    LogoFetchSuccessListener(ChannelLogoCache logoDownloader, String type, Channel2 channelItem) {
        this.logoCache = logoDownloader;
        this.channelId = type;
        this.channel = channelItem;
    }

    @Override
    public final void onResponse(Object response) {
        ResponseData data = (ResponseData) response;

        new StringBuilder("onGetSuccess()==> ")
                .append(channelId).append(":")
                .append(this.channel.getTitle())
                .append(", Path:").append(data.path);

        FileOutputStream fileOutputStream = null;

        try {
            // FileOutputStream truncates any existing file at the path, so a new download
            // overwrites the old logo.
            fileOutputStream = new FileOutputStream(data.path);
            fileOutputStream.write(data.getBody());
            // The ETag is stored and the event posted only after the write succeeds; an
            // IOException skips both, and a missing header stores null.
            final String value = (String) data.headers.get("ETag");
            LogoEtagStore.save(channel.getLogoId(), value);
            EventBus.post(EventType.CHANNEL_LOGO_FETCHED);

        } catch (IOException e) {
            new StringBuilder("IOException:").append(e.getMessage());
        } finally {
            // Closing in finally releases the file whether or not the write failed; a close error
            // is swallowed.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

            } catch (IOException e) {
                new StringBuilder("IOException:").append(e.getMessage());
            }
        }
    }
}
