/*
 * Holds one requested mass recording while RecordingScheduler fetches the current recordings, and
 * reacts to that fetch through the listener calls made by RecordingsCallback. onItems stores the
 * fetched list in the TV data manager, requests EPG data for the recordings and refreshes the main
 * manager. onCancel, called on a redirect, turns the held request into a RecordingConflictsTask.
 * onStart, called on a download error, tells the recording listener that loading started.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.RecordingConflictsTask;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import java.util.List;

final class ScheduleRecordingsCallback extends com.ixdario.philipstvapp.epg.EmptyRecordingAdapter {
    /**
     * The paddings are kept as strings and must be decimal integers, because onCancel parses them.
     */
    final String endPadding;
    final long startTime;
    final long endTime;
    final String title;
    final String startPadding;
    final ProgramInfo program;
    final RecordingScheduler recordingScheduler;
    final String subtitle;
    final String ccid;
    final RecordingListener recordingListener;
    final ProgressListener listener;

    ScheduleRecordingsCallback(RecordingScheduler recordingScheduler, String startPadding, String endPadding,
                               String title, String subtitle, String ccid, long startTime, long endTime,
                               RecordingListener recordingListener, ProgramInfo program, ProgressListener listener) {
        this.recordingScheduler = recordingScheduler;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.title = title;
        this.subtitle = subtitle;
        this.ccid = ccid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordingListener = recordingListener;
        this.program = program;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        if (recordingListener != null) {
            recordingListener.onLoadStarted();
        }
    }

    @Override
    public final void onItems(List schedules) {
        new StringBuilder("scheduleRecordings()==> onSuccessRecordingsResponse: ")
                .append(schedules == null ? "null" : (Object) Integer.valueOf(schedules.size()));
        // Uses the globally selected device, not the scheduler's own device.
        final AppDevice selected = AppEngine.getInstance().selectedDevice;

        // schedules must be non-null. An empty list reaches updateScheduleList only when a
        // recording listener was given, and no EPG data is requested for it.
        if (schedules.isEmpty()) {
            if (recordingListener != null) {
                final TvDataManager tvManager =
                        (TvDataManager) selected.getCapability(ServiceType.TV_DATA_MANAGER);
                if (tvManager != null) {
                    tvManager.updateScheduleList(schedules);
                }
            }
        } else {
            final TvDataManager scheduleManager = (TvDataManager) selected
                    .getCapability(ServiceType.TV_DATA_MANAGER);
            if (scheduleManager != null) {
                new StringBuilder("getRecordingsFromEpgServer ").append(schedules.size());
                scheduleManager.updateScheduleList(schedules);
                final StringBuffer recordingIds = new StringBuffer();
                // Builds the comma-separated id list for getRecordingsEpgData, e.g. R_12 and R_13
                // become "12,13", with no comma after the last id.
                for (int i = 0; i < schedules.size(); i++) {
                    recordingIds.append(((Recording) schedules.get(i)).recordingId.replace("R_", ""));
                    if (i != schedules.size() - 1) {
                        recordingIds.append(",");
                    }
                }
                recordingScheduler.getRecordingsEpgData(recordingIds.toString(), recordingListener);
            }
        }
        // Runs for empty and non-empty lists alike, and passes no listener.
        recordingScheduler.scheduler.refreshRecordings(schedules, null);
    }

    @Override
    public final void onCancel() {
        // Throws NumberFormatException if a padding string is not a number, and then the conflict
        // task is never posted.
        final int startPaddingValue = Integer.parseInt(startPadding);
        final int endPaddingValue = Integer.parseInt(endPadding);

        final RecordingConflictsTask confltTask = new RecordingConflictsTask(recordingScheduler.scheduler,
                startTime, endTime, recordingScheduler, title, subtitle, startPaddingValue, endPaddingValue, ccid, recordingListener, program, listener);
        // The task is handed to the recording database via post and carries all of this request's
        // fields for the conflict check.
        recordingScheduler.scheduler.recordingDatabase.post(confltTask);
    }
}
