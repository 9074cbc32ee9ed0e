/*
 * Passes the given programmes and time to the database's replaceNowOnTv when run; the iterable is
 * held by reference, not copied.
 */
package com.ixdario.philipstvapp.services;

public final class ProgramListUpdateTask implements Runnable {
    final CutvService service;
    final Iterable programs;
    final long time;

    public ProgramListUpdateTask(CutvService service, Iterable programs, long time) {
        this.service = service;
        this.programs = programs;
        this.time = time;
    }

    @Override
    public void run() {
        service.cutvVodDatabase.replaceNowOnTv(programs, time);
    }
}
