/*
 * Removes a recording from recording_table by its REC_ID; the number of rows deleted decides which
 * status message is built, and nothing is reported to a caller.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.model.Recording;

public final class DeleteRecordingTask implements Runnable {
    final CutvService service;
    final Recording recording;

    public DeleteRecordingTask(CutvService service, Recording recording) {
        this.service = service;
        this.recording = recording;
    }

    @Override
    public final void run() {
        RecordingDatabase recordingDatabase = service.recordingDatabase;
        Recording recording = this.recording;
        String id = recording.recordingId;
        // A null id becomes the text "null" through String.valueOf, so the where argument is never
        // null.
        int deleted = recordingDatabase.database.delete("recording_table", "REC_ID=?",
                new String[]{String.valueOf(id)});
        if (deleted > 1) {
            new StringBuilder("deleteRecording:More than 1 rows affected!!! rows:").append(deleted).append(",for:")
                    .append(id);
        } else if (deleted == 1) {
            // The message names the recording by its title, or by its channel name when the title
            // is null.
            new StringBuilder("removed rec id:").append(id).append(" name")
                    .append(recording.getTitle() != null ? recording.getTitle() : recording.channelName);
        }
    }
}
