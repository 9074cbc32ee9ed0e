/*
 * Handles the reply to RecordingScheduler.getRecordingsEpgData. The JSON is parsed into
 * recordings, and the locally scheduled details are merged into them. The TV data manager's
 * service then refreshes its recordings with that list and notifies the RecordingListener.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class RecordingEpgCallback extends com.ixdario.philipstvapp.services.DefaultResponseListener {
    final RecordingListener listener;
    final RecordingScheduler recordingScheduler;

    RecordingEpgCallback(RecordingScheduler recordingScheduler, RecordingListener recordingListener) {
        this.recordingScheduler = recordingScheduler;
        this.listener = recordingListener;
    }

    @Override
    public final void onResponse(final int statusCode, final InputStream content, final String etag, final Map responseHeaders) {
        final JSONObject recordingsEpg = AppUtils.readJson(content);
        new StringBuilder("Complete Recordings : ").append(recordingsEpg);

        final List recordings = EpgJsonParser.parseRecordingEpg(recordingsEpg);

        // Without a TV data manager capability on the device, the parsed list is dropped and the
        // listener is never called.
        final TvDataManager tvManager = (TvDataManager) recordingScheduler.appContext.getCapability(ServiceType.TV_DATA_MANAGER);
        if (tvManager != null) {
            // The merge must come before the refresh, so the refreshed list carries the titles,
            // channels and times from the local schedule.
            recordingScheduler.mergeRecordingDetails(recordings);
            tvManager.service.refreshRecordings(recordings, listener);
        }
    }

    @Override
    public final void onDownloadError(int statusCode, String message) {
        new StringBuilder().append(statusCode);
    }

}
