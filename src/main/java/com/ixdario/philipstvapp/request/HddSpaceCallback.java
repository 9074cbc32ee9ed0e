/*
 * Receives the reply to the HDD space request that RecordingScheduler.onEpgLoaded enqueues, and
 * passes the drive state and free space from its JSON to the ResultCallback given there.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

final class HddSpaceCallback extends com.ixdario.philipstvapp.services.DefaultResponseListener {
    final ResultCallback callback;
    final RecordingScheduler recordingScheduler;

    HddSpaceCallback(RecordingScheduler recordingScheduler, ResultCallback callback) {
        this.recordingScheduler = recordingScheduler;
        this.callback = callback;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        final JSONObject data = AppUtils.readJson(content);
        // When the body cannot be read as JSON, the callback is never invoked.
        if (data != null) {
            // optInt gives 0 for a missing field, so only an explicit HDDStatus of 1 counts as
            // available, and a reply without HDDSpace reports 0.
            final boolean isHddAvailable = data.optInt("HDDStatus") == 1;
            final int availableSpace = data.optInt("HDDSpace");
            callback.onResult(isHddAvailable, availableSpace);
            new StringBuilder().append(data.toString());
        }
    }
}
