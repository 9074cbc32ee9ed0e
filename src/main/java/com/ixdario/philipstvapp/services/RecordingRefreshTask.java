/*
 * Adds the given recordings to the recording database without clearing it first. It then posts
 * RECORDING_LIST_REFETCH on the event bus and calls the listener's onRefetchRequested if one was
 * given.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

final class RecordingRefreshTask
    implements Runnable
{
    final CutvService service;
    final Iterable recordings;
    final RecordingListener callback;

    RecordingRefreshTask(CutvService cutvservice, Iterable iterable, RecordingListener recordinglistener)
    {
        service = cutvservice;
        recordings = iterable;
        callback = recordinglistener;
    }

    public final void run()
    {
        String s = CutvService.TAG;
        RecordingDatabase recordingdatabase = service.recordingDatabase;
        // Unlike RecordingDeleteTask, existing rows are kept; how overlapping entries end up is
        // decided by saveRecordings.
        recordingdatabase.saveRecordings(recordings);
        EventBus.post(EventType.RECORDING_LIST_REFETCH);
        if(callback != null)
        {
            callback.onRefetchRequested();
            return;
        } else
        {
            String s1 = CutvService.TAG;
            return;
        }
    }
}
