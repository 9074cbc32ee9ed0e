/*
 * Handles the reply to a request that acts on a group of recordings. On failure it reports an
 * unsuccessful schedule. On success it copies the id the TV returned onto the first recording of
 * the original request that is marked ADD, reports that recording to the listener with the
 * conflict flag, and then has the scheduler resync the recording list.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.RecordingAction;

import java.util.Iterator;
import java.util.List;

public final class GroupRecordingResponseListener extends EmptyRecordingAdapter {

    final RecordingScheduler recordingScheduler;
    final List recordings;
    final ProgramInfo callbackInfo;
    final RecordingListener listener;

    public GroupRecordingResponseListener(final RecordingScheduler recordingScheduler,
                                          final List recordings,
                                          final ProgramInfo callbackInfo,
                                          final RecordingListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.recordings = recordings;
        this.callbackInfo = callbackInfo;
        this.listener = listener;
    }

    @Override
    public final void onFailure(int errorCode) {
        // A failure carries no program or recording: callbackInfo and recInfo are both null.
        if (listener != null) {
            listener.onScheduleResult(null, false, false, null);
        }
    }

    @Override
    public final void onItemsAt(List items, int status) {

        // status 3 reports a conflicting schedule
        boolean isConflict = status == 3;

        if (items.size() > 1) {

            for (int i = 0; i < items.size(); i++) {
                new StringBuilder("    ==> Item: ").append(items.get(i));
            }
        }

        // At least one item is expected, because get(0) throws on an empty list. Only the first
        // item's id is used.
        Recording rec = (Recording) items.get(0);

        new StringBuilder("onGroupActionRecResponse()==> ").append(rec);

        if (listener != null) {

            Recording add = null;
            // Only the first ADD entry receives the returned id. If no entry is an ADD, add stays
            // null and null is reported.
            for (Iterator iterator = recordings.iterator(); iterator.hasNext(); ) {
                Recording temp = (Recording) iterator.next();

                if (temp.action == RecordingAction.ADD) {
                    temp.recordingId = rec.recordingId;
                    add = temp;

                    break;
                }
            }
            listener.onScheduleResult(callbackInfo, true, isConflict, add);
        }

        // The resync runs whether or not a listener was given, and only after the listener has
        // been told.
        recordingScheduler.syncRecordings();
    }
}
