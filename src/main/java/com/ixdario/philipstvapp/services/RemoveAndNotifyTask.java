/*
 * Refreshes one VOD program from the database, first its item data and then its persons, and calls
 * the listener's onEmpty once both calls have returned.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramDetails;

public final class RemoveAndNotifyTask implements Runnable {
    final CutvService service;
    final ProgramDetails program;
    final ResultListener callback;

    public RemoveAndNotifyTask(CutvService service, ProgramDetails program,
            ResultListener callback) {
        this.service = service;
        this.program = program;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.service.cutvVodDatabase.updateVodItemFromDb(program);
        this.service.cutvVodDatabase.updateVodPersonsFromDb(program);
        callback.onEmpty();
    }
}
