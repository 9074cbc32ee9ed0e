/*
 * Replaces the stored recordings when run. It clears recording_table, saves the given recordings,
 * then calls onRefetchRequested on the listener if one was given.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.RecordingListener;

final class RecordingDeleteTask
    implements Runnable
{

    final CutvService service;
    final Iterable recordings;
    final RecordingListener callback;

    RecordingDeleteTask(CutvService cutvservice, Iterable iterable, RecordingListener recordinglistener)
    {
        service = cutvservice;
        recordings = iterable;
        callback = recordinglistener;
    }

    public final void run()
    {
        RecordingDatabase recordingdatabase = service.recordingDatabase;
        Iterable iterable = recordings;
        // A null where clause deletes every row, so nothing stored earlier remains.
        recordingdatabase.database.delete("recording_table", null, null);
        recordingdatabase.saveRecordings(iterable);
        if(callback != null)
        {
            callback.onRefetchRequested();
            return;
        } else
        {
            String s = CutvService.TAG;
            return;
        }
    }
}
