/*
 * Handles the TV's reply to unscheduleRecording. The reply's status arrives through onProgress. A
 * status of 200 or 0 counts as success: it starts a recording resync and removes the recording
 * from the device's TvDataManager schedule. Any other code tells the listener and the event bus
 * that unscheduling failed, and asks for a list refetch. onFinish reports the same failure to the
 * listener and the event bus.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

final class UnscheduleResponseListener extends EmptyRecordingAdapter  {

    final RecordingScheduler recordingScheduler;
    final Recording recording;
    final RecordingListener listener;

    UnscheduleResponseListener(final RecordingScheduler recordingScheduler,
                               final Recording recording,
                               final RecordingListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.recording = recording;
        this.listener = listener;
    }

    @Override
    public final void onFinish() {
        if (listener != null) {
            listener.onUnscheduleFailed(recording);
        }

        // The failure event names the recording by title, falling back to the channel name when
        // the title is null.
        EventBus.post(EventType.UNSCHEDULE_RECORDING_FAILED, recording.getTitle() != null ? recording.getTitle() : recording.channelName);
    }

    @Override
    public final void onProgress(final int httpStatusCode) {

        // Without a selected device the reply is dropped, including a failure code.
        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            // A status of 0 is treated as success, the same as 200.
            if (httpStatusCode == 200 || httpStatusCode == 0) {
                recordingScheduler.syncRecordings();

                TvDataManager dataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);

                if (dataManager != null) {

                    // The local entry is removed only when the device has a TvDataManager; the
                    // resync above is requested either way.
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

                // The refetch is requested only on failure; on success, syncRecordings brings the
                // list up to date instead.
                EventBus.post(EventType.RECORDING_LIST_REFETCH);
            }
        }
    }
}
