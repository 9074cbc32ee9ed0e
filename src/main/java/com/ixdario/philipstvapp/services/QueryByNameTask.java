/*
 * Searches recordings by a name through the recording database and passes the matches, together
 * with the searched name, to the FilteredListListener.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public final class QueryByNameTask implements Runnable {
    final CutvService service;
    final String name;
    final FilteredListListener callback;

    public QueryByNameTask(CutvService service, String name, FilteredListListener callback) {
        this.service = service;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        List recordings = service.recordingDatabase.searchRecordings(name);
        callback.onFilteredList(recordings, name);
    }
}
