/*
 * Handles the TV's reply to scheduleRecording. It keeps the request's arguments so it can complete
 * the recording the TV returns. A recording id of -1 is reported as an unsuccessful schedule. Any
 * other recording triggers a list refresh, gets its times, channel name, title and program id
 * filled in, is passed to requestSender.deleteRecording, and is reported as successful with the
 * conflict flag. Failures go to the listener, or to the event bus when there is no listener.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.request.RecordingsRefreshRequest;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

final class ScheduleResponseListener extends EmptyRecordingAdapter {

    final RecordingScheduler recordingScheduler;
    final String channelName;
    final String channelId;
    final String ccid;
    final String startTime;
    final String endTime;
    final long utcStartTime;
    final long utcEndTime;
    final AppDevice device;
    final ProgramInfo callbackInfo;
    final RecordingListener listener;

    ScheduleResponseListener(final RecordingScheduler recordingScheduler,
                             final String channelName,
                             final String channelId,
                             final String ccid,
                             final String startTime,
                             final String endTime,
                             final long utcStartTime,
                             final long utcEndTime,
                             final AppDevice device,
                             final ProgramInfo callbackInfo,
                             final RecordingListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.channelName = channelName;
        this.channelId = channelId;
        this.ccid = ccid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.utcStartTime = utcStartTime;
        this.utcEndTime = utcEndTime;
        this.device = device;
        this.callbackInfo = callbackInfo;
        this.listener = listener;
    }

    @Override
    public final void onFailure(final int errorCode) {

        new StringBuilder("Scheduling record for ccid ")
                .append(ccid)
                .append(" failed ")
                .append(errorCode);


        // With no listener, the failure is broadcast instead, keyed by channelId or by channelName
        // when channelId is null.
        if (listener != null) {
            listener.onScheduleResult(callbackInfo, false, false, null);
        } else {
            EventBus.post(EventType.SCHEDULE_RECORDING_FAILED, channelId != null ? channelId : channelName);
        }
    }

    @Override
    public final void onItemsAt(List items, int status) {
        new StringBuilder("SuccessResponse for Schedule==> list size: ")
                .append(items.size())
                .append(" , Status: ")
                .append(status);

        // An empty reply reports nothing to the listener or the event bus.
        if (items.size() == 0) {
        } else {
            // status 3 reports a conflicting schedule
            boolean isConflict = status == 3;
            Recording recInfo = (Recording) items.get(0);

            new StringBuilder("onSuccessScheduleRes()==> recInfo: ").append(recInfo);

            // A recording id of "-1" is reported with success=false, but the conflict flag and the
            // returned recording are still passed on.
            if (recInfo != null && recInfo.recordingId.equals("-1")) {

                if (listener != null) {
                    listener.onScheduleResult(callbackInfo, false, isConflict, recInfo);
                }
            } else if (recInfo != null) {

                // The refresh is sent with the scheduler as its callback, before any field of
                // recInfo is filled in.
                if (device != null) {
                    new RecordingsRefreshRequest(device, recordingScheduler).refresh();
                }

                // Worked example: utcStartTime 1000 with startTime "100" gives recInfo.startTime
                // 900, and utcEndTime 1000 with endTime "100" gives recInfo.endTime 1100. A
                // non-numeric string makes Long.valueOf throw NumberFormatException.
                long endTimeOfProgram = Long.valueOf(endTime);
                long startTimeSec = Long.valueOf(startTime);
                recInfo.startTime = utcStartTime - startTimeSec;
                recInfo.endTime = endTimeOfProgram + utcEndTime;
                recInfo.channelName = channelName;
                recInfo.title = channelId; // scheduleRecording hands the programme title on as "channelId"

                if (callbackInfo != null) {
                    // The program id is copied only when the request named a program.
                    recInfo.programId = callbackInfo.programId;
                }

                // The completed recording goes to requestSender with the original ccid before the
                // listener hears of the success.
                recordingScheduler.requestSender.deleteRecording(recInfo, ccid, recordingScheduler);

                if (listener != null) {
                    listener.onScheduleResult(callbackInfo, true, isConflict, recInfo);
                }
            }
        }
    }
}
