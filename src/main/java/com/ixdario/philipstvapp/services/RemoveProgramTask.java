/*
 * Passes one ProgramDetails to the VOD database's updateVodDescription when run; the task returns
 * nothing and calls no listener.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.ProgramDetails;

public final class RemoveProgramTask implements Runnable {
    final CutvService service;
    final ProgramDetails program;

    public RemoveProgramTask(CutvService service, ProgramDetails program) {
        this.service = service;
        this.program = program;
    }

    @Override
    public final void run() {
        service.cutvVodDatabase.updateVodDescription(program);
    }
}
