/*
 * Loads the recordings from the recording database and passes on the list it gets back to the
 * ContentListener's onRecordingListReceived, without filtering it.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public final class FetchAllTask implements Runnable {
    final CutvService service;
    final ContentListener callback;

    public FetchAllTask(CutvService service, ContentListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        List recordings = service.recordingDatabase.getRecordings();
        callback.onRecordingListReceived(recordings);
    }
}
