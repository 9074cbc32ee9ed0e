/*
 * Builds a dialog in code that schedules a manual recording from a channel, a date and start and
 * end times, and hands it to the app's RecordingScheduler. The channel list is copied once from
 * the selected TV's current channel table when the dialog is built. The calendar holds only the
 * chosen date, while each time is kept as seconds after that date's midnight. Validation results
 * and the chosen channel decide whether the schedule button is enabled. Scheduler callbacks show
 * or hide the progress bar through a main-thread handler.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelList2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog that schedules a recording by channel, date, start and end time.
 * Times are kept as seconds after midnight of the chosen date; an end before the start ends on the next day.
 */
public class ManualRecordingFragment extends DialogFragment implements RecordingListener, View.OnClickListener {

    static final String TAG = ManualRecordingFragment.class.getSimpleName();

    final Calendar calendar = Calendar.getInstance();
    /**
     * Set when a time button opens the picker, so the two flags record which of the two times the
     * picked value is for.
     */
    boolean startTimePending = false;
    boolean endTimePending = false;
    /**
     * -1 means no time picked yet, which fails both validations.
     */
    int startOffset = -1;
    int endOffset = -1;
    boolean startTimeValid = false;
    boolean endTimeValid = false;

    Button dateButton;
    Button startTimeButton;
    Button endTimeButton;
    Button scheduleButton;
    View loadingLayout;

    /**
     * Stays empty when no device or TV data manager is available, so the field then offers no
     * channels.
     */
    List channels = new ArrayList();
    List filteredChannels = new ArrayList();
    ChannelAutoCompleteAdapter channelAdapter;
    Channel2 selectedChannel;
    TvDataManager tvDataManager;

    /**
     * Bound to the main looper so visibility changes posted from scheduler callbacks run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    static void onStartTimeSelected(ManualRecordingFragment fragment) {
        fragment.startTimePending = false;
    }

    static void onEndTimeSelected(ManualRecordingFragment fragment) {
        fragment.endTimePending = false;
    }

    // the start must lie in the future
    static void validateStartTime(ManualRecordingFragment fragment) {
        // Compares whole seconds with the clock, so a start time picked for today that has already
        // passed keeps scheduling disabled.
        fragment.startTimeValid = fragment.startOffset >= 0
                && fragment.getStartTime() > System.currentTimeMillis() / 1000L;
    }

    // the end must differ from the start
    static void validateEndTime(ManualRecordingFragment fragment) {
        // An end equal to the start is rejected; an end earlier than the start is allowed and
        // means the next day.
        fragment.endTimeValid = fragment.endOffset >= 0 && fragment.endOffset != fragment.startOffset;
    }

    static void setDateText(ManualRecordingFragment fragment, int day) {
        // Calendar.MONTH counts from zero, hence the +1; the day comes from the caller and not
        // from the calendar.
        fragment.dateButton.setText(day + " / " + (fragment.calendar.get(Calendar.MONTH) + 1) + " / "
                + fragment.calendar.get(Calendar.YEAR));
    }

    /** Start of the recording, in seconds (UTC). */
    final long getStartTime() {
        // Cloned so that zeroing the time fields does not change the stored date.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Example: a date at midnight M and a start of 20:30 (offset 73800) gives M + 73800.
        return day.getTimeInMillis() / 1000L + startOffset;
    }

    /** End of the recording, in seconds (UTC). */
    final long getEndTime() {
        // Removing startOffset gives the midnight of the chosen date again, and the end offset is
        // then added to it.
        long end = getStartTime() - startOffset + endOffset;
        // Example: start 23:00 (82800) and end 01:00 (3600) give midnight + 3600 + 86400, so the
        // end falls on the next day.
        return endOffset < startOffset ? end + 24 * 60 * 60 : end;
    }

    final void updateScheduleButton() {
        // Guards calls made before onCreateDialog has created the button.
        if (scheduleButton != null) {
            scheduleButton.setEnabled(selectedChannel != null && startTimeValid && endTimeValid);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            tvDataManager = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
        }
        if (tvDataManager != null) {
            ChannelList2 table = tvDataManager.channelManager.getCurrentChannelTableItem();
            if (table != null && table.channels != null) {
                channels = new ArrayList(table.channels);
            }
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        AutoCompleteTextView channelView = new AutoCompleteTextView(context);
        channelView.setHint(R.string.cxc_channel);
        channelView.setThreshold(1);
        channelAdapter = new ChannelAutoCompleteAdapter(this, context);
        channelView.setAdapter(channelAdapter);
        channelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes filteredChannels, so that list must hold the same items, in
                // the same order, as the drop-down shows.
                selectedChannel = (Channel2) filteredChannels.get(position);
                updateScheduleButton();
            }
        });
        content.addView(channelView);

        dateButton = new Button(context);
        setDateText(this, calendar.get(Calendar.DAY_OF_MONTH));
        dateButton.setOnClickListener(this);
        content.addView(dateButton);

        startTimeButton = new Button(context);
        startTimeButton.setText("-- : --");
        startTimeButton.setOnClickListener(this);
        content.addView(startTimeButton);

        endTimeButton = new Button(context);
        endTimeButton.setText("-- : --");
        endTimeButton.setOnClickListener(this);
        content.addView(endTimeButton);

        scheduleButton = new Button(context);
        scheduleButton.setText(R.string.rec_conflicts_schedule);
        scheduleButton.setOnClickListener(this);
        content.addView(scheduleButton);

        loadingLayout = new ProgressBar(context);
        loadingLayout.setVisibility(View.GONE);
        content.addView(loadingLayout);
        // At this point no channel is chosen yet, so the button starts out disabled.
        updateScheduleButton();

        return new AlertDialog.Builder(context)
                .setTitle(R.string.recordings_manual)
                .setView(content)
                .setNegativeButton(R.string.pin_entry_cancel, new ManualCancelClickListener(this))
                .create();
    }

    @Override
    public void onClick(View view) {
        if (view == dateButton) {
            new DatePickerDialog(getActivity(), new ManualDateSetListener(this), calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view == startTimeButton || view == endTimeButton) {
            // Only one of the two flags ends up true, which matches the button that was clicked.
            startTimePending = view == startTimeButton;
            endTimePending = view == endTimeButton;
            Calendar now = Calendar.getInstance();
            // The picker opens at the current time in 24-hour format, not at a time picked before.
            new TimePickerDialog(getActivity(), new ManualTimeSetListener(this), now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), true).show();
        } else if (view == scheduleButton) {
            RecordingScheduler scheduler = AppEngine.getInstance().recordingScheduler;
            if (scheduler != null && selectedChannel != null) {
                // The progress bar is shown before the request is sent.
                handler.post(new ManualVisibilityRunnable(this, true));
                // Both times are computed at the moment of the click from the current date and
                // offsets.
                scheduler.scheduleRecording(selectedChannel.getName(), getString(R.string.recordings_manual),
                        selectedChannel.getCcid(), "0", "0", getStartTime(), getEndTime(), this, null, true, true);
            }
        }
    }

    @Override
    public void onScheduleResult(ProgramInfo callbackInfo, boolean success, boolean isConflict, Recording recInfo) {
        // The progress bar is hidden whatever the outcome, and nothing else in the dialog reacts
        // to success or conflicts.
        handler.post(new ManualVisibilityRunnable(this, false));
    }

    @Override
    public void onLoadStarted() {
        // The progress bar is shown again whenever the scheduler reports that loading has started.
        handler.post(new ManualVisibilityRunnable(this, true));
    }

    @Override
    public void onRefetchRequested() {
        // the recordings screen refetches its own list
    }

    @Override
    public void onUnscheduleFailed(Recording recording) {
        // this dialog never unschedules
    }
}
