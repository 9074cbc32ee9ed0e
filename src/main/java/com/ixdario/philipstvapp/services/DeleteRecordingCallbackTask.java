/*
 * Stores a recording under a given name through the recording database's insertRecording and calls
 * the listener's onDone only when that call returns true; on false nothing is reported.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Recording;

final class DeleteRecordingCallbackTask implements Runnable {
    final CutvService service;
    final Recording channel;
    final String name;
    final VodListener callback;

    DeleteRecordingCallbackTask(CutvService service, Recording recording, String name, VodListener callback) {
        this.service = service;
        this.channel = recording;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (service.recordingDatabase.insertRecording(channel, name)) {
            callback.onDone();
        }
    }
}
