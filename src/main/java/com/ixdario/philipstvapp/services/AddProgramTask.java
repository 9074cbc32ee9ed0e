/*
 * Runnable that, when run, passes its one captured ProgramDetails to the VOD database's
 * insertVodPersons; nothing is reported back.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramDetails;

public final class AddProgramTask implements Runnable {
    final CutvService service;
    final ProgramDetails program;

    public AddProgramTask(CutvService service, ProgramDetails program) {
        this.service = service;
        this.program = program;
    }

    @Override
    public final void run() {
        service.cutvVodDatabase.insertVodPersons(program);
    }
}
