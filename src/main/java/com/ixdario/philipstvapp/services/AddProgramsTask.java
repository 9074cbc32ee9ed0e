/*
 * Runnable that, when run, passes the captured iterable of programs to the VOD database's
 * updateVodStores in one call, with no result reported.
 */
package com.ixdario.philipstvapp.services;

public final class AddProgramsTask implements Runnable {
    final Iterable programs;
    final CutvService service;

    public AddProgramsTask(CutvService service, Iterable programs) {
        this.service = service;
        this.programs = programs;
    }

    @Override
    public final void run() {
        service.cutvVodDatabase.updateVodStores(programs);
    }
}
