/*
 * Listens for a schedule request of a CutvManager. It keeps the program id and the recording flag
 * so a response can pass both, with the stream, to CutvManager.onFavoriteUpdated.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.DefaultResponseListener;

import java.io.InputStream;
import java.util.Map;

final class ScheduleCallback extends DefaultResponseListener {
    final CutvManager owner;
    final boolean recording;
    final int programId;

    ScheduleCallback(CutvManager cutvManager, boolean recordingFlag, int programIdValue) {
        owner = cutvManager;
        recording = recordingFlag;
        programId = programIdValue;
    }

    @Override
    public final void onResponse(int i, InputStream inputStream, String s, Map map) {
        CutvManager.onFavoriteUpdated(owner, recording, programId, inputStream);
    }

    /**
     * On failure the only visible effect is hiding the owner's loading indicator.
     */
    @Override
    public final void onDownloadError(int errorCode, String errMsg) {
        String s = CutvManager.TAG;
        owner.listener.hideLoading();
    }
}
