/*
 * Writes each ProgramInfo as a row of reminder_program_table, all inside one transaction.
 * replace() deletes any row that conflicts on a unique key before inserting, so a program saved
 * again overwrites its row.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import com.ixdario.philipstvapp.epg.ProgramInfo;

public final class SaveReminderProgramsTask implements Runnable {

    public SaveReminderProgramsTask(final CutvService cut,
                                    final Iterable<ProgramInfo> programData) {
        this.service = cut;
        this.data = programData;

    }

    @Override
    public final void run() {
        RecordingDatabase db = service.recordingDatabase;
        Iterable<ProgramInfo> data = this.data;
        // One transaction for the batch: an SQLException on any row rolls back every row written
        // before it.
        db.database.beginTransaction();
        try {
            for (ProgramInfo programInfo : data) {
                int programId = programInfo.programId;
                ContentValues values = new ContentValues();
                values.put("REC_SCID", programInfo.scid);
                // DeleteReminderProgramTask matches on this column to remove the reminder.
                values.put("REC_PROGRAM_ID", programId);
                values.put("REC_PROGRAM_ALT_ID", programInfo.altId);
                values.put("REC_UTC_START_TIME", programInfo.startTime);
                values.put("REC_UTC_END_TIME", programInfo.endTime);
                values.put("REC_TITLE", programInfo.title);
                values.put("REC_TEXT", programInfo.text);
                values.put("REC_SERIES", programInfo.series);
                values.put("REC_SUBTITLE", programInfo.subtitle);
                values.put("REC_SERIES_NUMBER", programInfo.seriesNumber);
                values.put("REC_SERIES_COUNT", programInfo.seriesCount);
                values.put("REC_NATURE", programInfo.nature);

                // The result of replace() is not checked, so a failed row does not stop the batch.
                db.database.replace("reminder_program_table", null, values);

            }
            db.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("insertReminderProgramData:")
                    .append("Exception while inserting program info to DB:")
                    .append(e.getMessage());
        } finally {
            db.database.endTransaction();
        }
    }

    final Iterable<ProgramInfo> data;

    final CutvService service;
}
