/*
 * Handles the reply to the recordings request from RecordingScheduler.registerListener. It stores
 * the reply's tag for the next request. When the device's EPG source is the IP or One mode, it
 * parses the recordings and passes them to the ProgressListener via onItems. Download errors and
 * redirects are reported as onStart and onCancel on the same listener, and
 * ScheduleRecordingsCallback reacts to those.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class RecordingsCallback extends com.ixdario.philipstvapp.services.DefaultResponseListener {
    final ProgressListener callback;
    final RecordingScheduler recordingScheduler;

    RecordingsCallback(RecordingScheduler scheduler, ProgressListener listener) {
        this.recordingScheduler = scheduler;
        this.callback = listener;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        // remember the tag so the next request can send it along
        Preferences.putString(SettingKey.STRING_SERVER_TAG_RECORDING, etag);

        final TvDevice device = recordingScheduler.appContext.dbDevice;
        // For other EPG modes the body is dropped and the listener is not called, although the tag
        // above has already been stored.
        if (EpgMode.isIp(device.epgSource) || EpgMode.isOne(device.epgSource)) {
            final JSONObject recordings = AppUtils.readJson(content);
            new StringBuilder("Recordings : ").append(recordings);

            final List list = EpgJsonParser.parseRecordings(recordings);
            // callback must be non-null on success; only the error and redirect paths check it.
            callback.onItems(list);
        } else {
            new StringBuilder("onGetRecordingsSuccessResponse()==> ").append(device.epgSource);
        }
    }

    @Override
    public final void onDownloadError(int statusCode, String message) {
        // A download error is reported as onStart, not as a failure; for
        // ScheduleRecordingsCallback this calls recordingListener.onLoadStarted.
        if (callback != null)
            callback.onStart();
        super.onDownloadError(statusCode, message);
    }

    @Override
    public final void onRedirect(String location, java.util.Map properties) {
        // A redirect is reported as onCancel; for ScheduleRecordingsCallback this starts the
        // recording conflict task.
        if (callback != null)
            callback.onCancel();
        super.onRedirect(location, properties);
    }
}
