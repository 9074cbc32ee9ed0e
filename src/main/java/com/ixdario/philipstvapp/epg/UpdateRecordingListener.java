/*
 * Handles the TV's replies to updateRecording. onProgress first requests a recording list refresh.
 * It then treats a status of 200 or 0 like a completed unschedule, resyncing and removing the old
 * entry from the TvDataManager schedule; other codes report an unschedule failure and request a
 * refetch. onItemsAt hands the first returned recording to requestSender.deleteRecording with its
 * own channel id, and onFailure does nothing.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.request.RecordingsRefreshRequest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

final class UpdateRecordingListener extends EmptyRecordingAdapter {

    final RecordingScheduler recordingScheduler;
    final RecordingListener listener;
    final Recording recording;

    UpdateRecordingListener(final RecordingScheduler recordingScheduler,
                            final RecordingListener listener,
                            final Recording recording) {
        this.recordingScheduler = recordingScheduler;
        this.listener = listener;
        this.recording = recording;
    }

    @Override
    public final void onProgress(final int httpStatusCode) {

        // The refresh is requested for every status code, before success or failure is decided,
        // with the scheduler as its callback.
        if (AppEngine.getInstance().selectedDevice != null) {
            new RecordingsRefreshRequest(AppEngine.getInstance().selectedDevice, recordingScheduler).refresh();
        }

        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            // These branches match UnscheduleResponseListener.onProgress, so a failed update is
            // reported through onUnscheduleFailed and the unschedule-failed event.
            if (httpStatusCode == 200 || httpStatusCode == 0) {
                recordingScheduler.syncRecordings();

                TvDataManager dataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);

                if (dataManager != null) {

                    // The entry removed is the recording passed to updateRecording, not one from
                    // the reply.
                    dataManager.deleteScheduledItem(recording, 0);

                    new StringBuilder("Unschedule Recording success ").append(recording.recordingId);
                }
            } else {

                new StringBuilder("Unschedule failed for").append(recording.recordingId);

                if (listener != null) {
                    listener.onUnscheduleFailed(recording);
                }

                EventBus.post(EventType.UNSCHEDULE_RECORDING_FAILED,
                        recording.getTitle() != null ? recording.getTitle() : recording.channelName);

                EventBus.post(EventType.RECORDING_LIST_REFETCH);
            }
        }

    }

    @Override
    public final void onItemsAt(List items, int status) {

        // Only the first item is used. An empty list throws here, and a null first item is
        // skipped.
        Recording rec = (Recording) items.get(0);

        new StringBuilder("handleUpdateRecSucessResponse()==> ").append(rec);

        if (rec != null) {
            recordingScheduler.requestSender.deleteRecording(rec, rec.channelId, recordingScheduler);
        }
    }

    /**
     * A failed update request produces no callback and no event.
     */
    @Override
    public final void onFailure(int errorCode) {
    }
}
