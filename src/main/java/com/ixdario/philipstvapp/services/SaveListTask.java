/*
 * Hands a list of VOD stores and a time value to replaceVodStores on the VOD database in a single
 * call, with nothing reported back.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

final class SaveListTask implements Runnable {
    final CutvService service;
    final List list;
    final long time;

    SaveListTask(CutvService service, List list, long time) {
        this.service = service;
        this.list = list;
        this.time = time;
    }

    @Override
    public final void run() {
        service.cutvVodDatabase.replaceVodStores(list, time);
    }
}
