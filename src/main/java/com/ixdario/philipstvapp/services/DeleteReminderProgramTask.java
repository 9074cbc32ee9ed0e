/*
 * Deletes the reminder rows for one program from reminder_program_table, matching REC_PROGRAM_ID
 * against the program's id, on whichever thread runs the task.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.ProgramInfo;

final class DeleteReminderProgramTask implements Runnable {

    DeleteReminderProgramTask(final CutvService cut, final ProgramInfo progInfo) {
        this.service = cut;
        this.program = progInfo;
    }

    @Override
    public final void run() {
        RecordingDatabase db = service.recordingDatabase;
        ProgramInfo info = this.program;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("reminder_program_table");

            // Every row with that program id is removed. An SQLException is caught here and goes
            // no further.
            db.database.delete("reminder_program_table",
                    "REC_PROGRAM_ID='" + info.programId + "'", null);

        } catch (SQLException e) {
            new StringBuilder("deleteReminderProgramData:Error inserting details: ")
                    .append(e.getMessage());
        }
    }

    final CutvService service;

    final ProgramInfo program;

}
