/*
 * Stores a program's JSON string and ProgramInfo through EpgDatabase.insertRecordingProgram, then
 * calls onProgramInfo when that returns true and onProgramInfoChanged when it returns false.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramInfo;

public final class InsertRecordingProgramTask implements Runnable {

    public InsertRecordingProgramTask(final CutvService cut, final String jsonString,
                                      final ProgramInfo info, final VodListener listener) {
        this.service = cut;
        this.jsonString = jsonString;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public final void run() {
        EpgDatabase db = service.epgDatabase;
        final boolean success = db.insertRecordingProgram(jsonString, info);
        if (success) {
            listener.onProgramInfo(jsonString, info);
        } else {
            listener.onProgramInfoChanged(jsonString, info);
        }
    }

    final String jsonString;
    final VodListener listener;
    final ProgramInfo info;
    final CutvService service;
}
