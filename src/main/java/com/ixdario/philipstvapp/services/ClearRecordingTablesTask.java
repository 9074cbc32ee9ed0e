/*
 * Deletes every row of the four recording tables: all-channel and favourite recording lists, the
 * recordings themselves and the reminder programs.
 */
package com.ixdario.philipstvapp.services;

public final class ClearRecordingTablesTask implements Runnable {
    final CutvService service;

    public ClearRecordingTablesTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // No transaction wraps the deletes, so an exception stops the rest and keeps the tables
        // already emptied.
        RecordingDatabase recordingDatabase = service.recordingDatabase;
        recordingDatabase.database.delete("channel_all_rec", null, null);
        recordingDatabase.database.delete("channel_fav_rec", null, null);
        recordingDatabase.database.delete("recording_table", null, null);
        recordingDatabase.database.delete("reminder_program_table", null, null);
    }
}
