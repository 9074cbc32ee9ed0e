/*
 * Fills a ProgramDetails' tags with the VOD programs stored for its clid, writing straight into
 * the captured object; no listener is told when that is done.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

import com.ixdario.philipstvapp.epg.ProgramDetails;

public final class LoadRecommendationsTask implements Runnable {
    final CutvService service;
    final ProgramDetails program;

    public LoadRecommendationsTask(CutvService service, ProgramDetails program) {
        this.service = service;
        this.program = program;
    }

    @Override
    public final void run() {
        List vodProgramsForClid = service.cutvVodDatabase
                .getVodProgramsForClid(program.clid);
        program.tags = vodProgramsForClid;
    }
}
