/*
 * Handles the reply to a schedule request sent by RecordingScheduler.sendScheduleRequest. The
 * parsed recording status and the reply's numeric status go to the ProgressListener through
 * onItemsAt. Download errors are reported as onFailure and redirects as onCancel.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Handles the response of a schedule request
final class ScheduleResponseCallback extends com.ixdario.philipstvapp.services.DefaultResponseListener {
    final ProgressListener callback;
    final RecordingScheduler recordingScheduler;

    ScheduleResponseCallback(RecordingScheduler recordingScheduler, ProgressListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.callback = listener;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        final JSONObject recording = AppUtils.readJson(content);
        new StringBuilder("onResponseReceived from Download Manager for rec schedule\n ").append(recording);

        // The single parsed status is wrapped in a one-element list to fit the list-based listener
        // call.
        List list = new ArrayList();
        list.add(EpgJsonParser.parseRecordingStatus(recording));
        // A reply without a status field yields 0 from optInt.
        final int code = recording.optInt("status");
        callback.onItemsAt(list, code);
    }

    @Override
    public final void onDownloadError(int statusCode, String message) {
        // onFailure gets the HTTP status code, not the JSON status used on success.
        if (callback != null)
            callback.onFailure(statusCode);
        super.onDownloadError(statusCode, message);
    }

    @Override
    public final void onRedirect(String location, java.util.Map properties) {
        if (callback != null)
            callback.onCancel();
        super.onRedirect(location, properties);
    }

}
