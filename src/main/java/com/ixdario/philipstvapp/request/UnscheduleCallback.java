/*
 * Handles the reply to an unschedule request from RecordingScheduler.loadChannel or removeChannel,
 * and reports the server's status number through ProgressListener.onProgress.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

// Handles the response of unScheduleRecordings()
final class UnscheduleCallback extends DefaultResponseListener {
    final ProgressListener callback;
    final RecordingScheduler recordingScheduler;

    UnscheduleCallback(RecordingScheduler recordingScheduler, ProgressListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.callback = listener;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        final JSONObject recording = AppUtils.readJson(content);

        // An unreadable body reports -1 and a body without a status field reports 0, e.g. a null
        // object gives -1 and {} gives 0.
        final int status = recording != null ? recording.optInt("status") : -1;
        callback.onProgress(status);
    }

    @Override
    public final void onDownloadError(int statusCode, String message) {
        // A download error ends in onFinish instead of onProgress, so no status number is
        // reported.
        if (callback != null)
            callback.onFinish();

        super.onDownloadError(statusCode, message);
    }

    @Override
    public final void onRedirect(String location, java.util.Map properties) {
        // A redirect is reported as onCancel, as in the other request listeners in this package.
        if (callback != null)
            callback.onCancel();
        super.onRedirect(location, properties);
    }

}
