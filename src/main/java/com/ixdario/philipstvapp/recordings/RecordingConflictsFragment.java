/*
 * Shows a dialog that resolves a clash between a recording the user wants and recordings already
 * scheduled, and reads all of its input from the scheduler's pending ConflictInfo. onAttach copies
 * that data into fields, onCreateView binds the views, and onActivityCreated fills them in. Both
 * the data and the views must therefore exist before the heading text and the partial-recording
 * option are worked out. The user can unschedule all conflicting recordings, record only a free
 * gap of the new program, or cancel, which posts a cancellation event on the event bus. Times are
 * held as seconds and are multiplied by 1000 only for display.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

/**
 * Serves as its own RecordingListener, so a failed unschedule started from onClick reports back
 * here; the other callbacks do nothing.
 */
public class RecordingConflictsFragment extends BaseDialogFragment implements View.OnClickListener, RecordingListener {

    private static final String TAG = RecordingConflictsFragment.class.getSimpleName();

    private RadioGroup radioGroup;
    private Button scheduleButton, cancelButton;
    private TextView cancelsText;
    private RadioButton partialRadio, scheduleRadio;

    /**
     * Raw list of the recordings that clash with the requested slot; every access casts its
     * elements to Recording.
     */
    private List conflicts;
    /**
     * Requested recording window in seconds, as read from ConflictInfo.
     */
    private long startTime, endTime;
    private String title, subtitle, channelId;
    /**
     * Margins that are passed to scheduleRecording as strings. They start with the ConflictInfo
     * values, and applyPartialRecording overwrites them when it finds a gap and conflictProgram is
     * set.
     */
    private int partialStartOffset, partialEndOffset;

    private ProgramInfo conflictProgram;
    /**
     * Window of the gap chosen by applyPartialRecording, in seconds; it is used only when the
     * partial option is shown.
     */
    private long partialStart, partialEnd;

    private TextView titleView, subtitleView;
    private TextView startTimeView, endTimeView;

    private LinearLayout partialRecLayout;

    private RecordingScheduler recorder;
    /**
     * The caller's listener; the partial choice passes it to scheduleRecording instead of this
     * fragment.
     */
    private RecordingListener listener;

    /**
     * Returns the recording's subtitle. When that is empty or the literal text "null" in any case,
     * it returns the name of the recording's channel on the selected device instead. With no
     * selected device or no matching channel, the original subtitle comes back, and it may be
     * empty or null.
     */
    private static String resolveTitle(Recording r) {
        String title = r.subtitle;

        if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
            AppDevice device = AppEngine.getInstance().selectedDevice;
            if (device != null) {
                TvDataManager tvDS = (TvDataManager)device.getCapability(ServiceType.TV_DATA_MANAGER);
                Channel2 channel = tvDS.getChannelForId(r.channelId);
                if (channel != null) {
                    title = channel.getName();
                }
            }
        }

        return title;
    }

    /**
     * Looks for a gap of more than 60 seconds inside the requested window that no conflicting
     * recording occupies. It stores the gap in partialStart and partialEnd, writes its times to
     * the views, and returns true only when a gap was found that does not lie wholly in the past.
     * The partial option is hidden first, so it stays hidden on any false result, including an
     * empty conflict list.
     */
    private boolean applyPartialRecording() {
        boolean setPartial = false;
        boolean result = false;

        partialRadio.setVisibility(View.GONE);
        partialRecLayout.setVisibility(View.GONE);

        if (conflicts.size() > 1) {
            long currentTime = System.currentTimeMillis() / 1000;

            // Find the first gap long enough for a partial recording
            for (int i = 0; i < conflicts.size() - 1; i++) {
                // While the requested start comes before this recording, the gap runs from the
                // requested start to this recording's start; for example, a request of 1000-2000
                // with conflicts 1200-1500 and 1600-1900 gives 1000-1200 at i = 0.
                if (startTime < ((Recording) conflicts.get(i)).startTime) {
                    if ((((Recording) conflicts.get(i)).startTime - startTime) > 60) {
                        partialStart = startTime;
                        partialEnd = ((Recording) conflicts.get(i)).startTime;
                        if (conflictProgram != null) {
                            partialEndOffset = (int) (partialEnd - conflictProgram.endTime);
                        }
                        setPartial = true;
                        startTimeView.setText(AppUtils.formatTime(partialStart * 1000, "hh:mm"));
                        endTimeView.setText(AppUtils.formatTime(partialEnd * 1000, "hh:mm"));

                        break;
                    }
                } else {
                    // Otherwise the gap runs from this recording's end to the next one's start;
                    // for example, a request of 1300-2000 with conflicts 1000-1500 and 1600-1800
                    // gives 1500-1600. The loop stops one short of the last element so that i + 1
                    // stays in range.
                    if ((((Recording) conflicts.get(i + 1)).startTime - ((Recording) conflicts.get(i)).endTime) > 60) {
                        partialStart = ((Recording) conflicts.get(i)).endTime;
                        partialEnd = ((Recording) conflicts.get(i + 1)).startTime;

                        // skip gaps that lie entirely in the past
                        if (partialStart < currentTime && partialEnd < currentTime) {
                            continue;
                        }

                        if (conflictProgram != null) {
                            // Offsets are measured against the program's own times: the start
                            // offset is positive when the gap starts before the program, and the
                            // end offset is positive when the gap ends after it.
                            partialStartOffset = (int) (conflictProgram.startTime - partialStart);
                            partialEndOffset = (int) (partialEnd - conflictProgram.endTime);
                        }
                        setPartial = true;

                        startTimeView.setText(AppUtils.formatTime(partialStart * 1000, "hh:mm"));
                        endTimeView.setText(AppUtils.formatTime(partialEnd * 1000, "hh:mm"));

                        break;
                    }
                }
            }

            // if partial isn't set check for space after the last rec of the existing recordings
            if (!setPartial) {
                // This applies only when the last conflict ends before the requested end; for
                // example, a last conflict ending at 1800 with a request ending at 2000 leaves
                // 1800-2000.
                if (((Recording) conflicts.get(conflicts.size() - 1)).endTime < endTime) {
                    if ((endTime - ((Recording) conflicts.get(conflicts.size() - 1)).endTime) > 60) {
                        partialStart = ((Recording) conflicts.get(conflicts.size() - 1)).endTime;
                        partialEnd = endTime;
                        if (conflictProgram != null) {
                            partialStartOffset = (int) (conflictProgram.startTime - partialStart);
                        }
                        setPartial = true;

                        startTimeView.setText(AppUtils.formatTime(partialStart * 1000, "hh:mm"));
                        endTimeView.setText(AppUtils.formatTime(partialEnd * 1000, "hh:mm"));

                    }
                }
            }

        } else if (conflicts.size() == 1) {

            Recording conflictingRecording = (Recording) conflicts.get(0);
            // When both times match exactly, no free part is left to record.
            if (startTime == conflictingRecording.startTime && endTime == conflictingRecording.endTime) {
                setPartial = false;
            } else {
                // Here the conflict covers the start of the request, so the free part runs from
                // the conflict's end to the requested end; for example, a request of 1000-2000
                // against 800-1200 gives 1200-2000.
                if (startTime >= conflictingRecording.startTime && endTime >= conflictingRecording.endTime) {
                    // the new recording starts and ends after the conflicting recording
                    if (startTime < conflictingRecording.endTime) {
                        if ((endTime - conflictingRecording.endTime) > 60) {
                            partialStart = conflictingRecording.endTime;
                            partialEnd = endTime;
                            if (conflictProgram != null) {
                                partialStartOffset = (int) (conflictProgram.startTime - conflictingRecording.endTime);
                            }
                            setPartial = true;

                            startTimeView.setText(AppUtils.formatTime(partialStart * 1000, "hh:mm"));
                            endTimeView.setText(AppUtils.formatTime(partialEnd * 1000, "hh:mm"));
                        }

                    }
                } else if (startTime <= conflictingRecording.startTime && endTime <= conflictingRecording.endTime) {
                    if ((conflictingRecording.startTime - startTime) > 60) {
                        partialStart = startTime;
                        partialEnd = conflictingRecording.startTime;
                        if (conflictProgram != null) {
                            partialEndOffset = (int) (conflictingRecording.startTime - conflictProgram.endTime);
                        }
                        setPartial = true;

                        startTimeView.setText(AppUtils.formatTime(partialStart * 1000, "hh:mm"));
                        endTimeView.setText(AppUtils.formatTime(partialEnd * 1000, "hh:mm"));
                    }
                }
            }
        }

        // A gap is offered while at least one of its ends is now or later, so a gap that is
        // already under way still counts.
        if (setPartial) {
            long currentTime = System.currentTimeMillis() / 1000;
            if (partialStart >= currentTime || partialEnd >= currentTime) {
                result = true;
                partialRadio.setVisibility(View.VISIBLE);
                partialRecLayout.setVisibility(View.VISIBLE);
            }
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        scheduleButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // With a subtitle, the subtitle becomes the heading and the title moves into the line with
        // the time range.
        if (subtitle != null && !TextUtils.isEmpty(subtitle)) {
            titleView.setText(subtitle);
            subtitleView.setText(title + ", " + AppUtils.formatTime(startTime * 1000, "hh:mm") + " - "
                    + AppUtils.formatTime(endTime * 1000, "hh:mm"));
        } else {
            titleView.setText(title);
            subtitleView.setText(AppUtils.formatTime(startTime * 1000, "hh:mm") + " - "
                    + AppUtils.formatTime(endTime * 1000, "hh:mm"));
        }

        // set text for cancels & radio button 2
        cancelsText.setText(buildCancelsText());
        String program;
        // Any non-null subtitle is used here, even an empty one, unlike the heading check above.
        if (subtitle != null) {
            program = subtitle;
        } else {
            program = title;
        }

        scheduleRadio.setText(String.format(getResources().getString(R.string.rec_conflicts_schedule),
                program));

        // The partial radio text is set only when applyPartialRecording has made the option
        // visible.
        if (applyPartialRecording()) {
            partialRadio.setText(String.format(getResources().getString(R.string.rec_conflicts_partially),
                    program));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setStyle(STYLE_NO_TITLE, 0);
        recorder = BaseFragmentActivity.getAppEngine().recordingScheduler;
        ConflictInfo conflictCallback = recorder.callback;

        conflicts = conflictCallback.recordings;
        startTime = conflictCallback.startTime;
        partialStartOffset = conflictCallback.startOffset;

        endTime = conflictCallback.endTime;
        partialEndOffset = conflictCallback.endOffset;

        title = conflictCallback.title;
        subtitle = conflictCallback.subtitle;
        channelId = conflictCallback.channelId;

        conflictProgram = conflictCallback.program;
        listener = conflictCallback.listener;
    }

    /**
     * Called when the dialog is cancelled; reports that the conflict resolution was cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // report that the conflict resolution was cancelled
        if (conflictProgram != null) {
            EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, conflictProgram.programId);
        } else {
            EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conflict_schedule:
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == R.id.conflict_cancel_other) {
                    for (Object obj : conflicts) {
                        recorder.unscheduleRecording((Recording) obj, this);
                    }
                } else if (id == R.id.conflict_partial) {
                    recorder.scheduleRecording(title, subtitle, channelId, partialStartOffset + "",
                            partialEndOffset + "", partialStart, partialEnd, listener, conflictProgram,
                            false, false);
                }
                dismiss();
                break;

            // The cancel button posts the same event as onCancel, with -1 when there is no
            // program.
            case R.id.conflict_cancel:
                // report that the conflict resolution was cancelled
                if (conflictProgram != null) {
                    EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, conflictProgram.programId);
                } else {
                    EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, -1);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout v = (RelativeLayout) inflater
                .inflate(R.layout.recording_conflict, container, false);
        scheduleButton = (Button) v.findViewById(R.id.conflict_schedule);
        cancelButton = (Button) v.findViewById(R.id.conflict_cancel);
        radioGroup = (RadioGroup) v.findViewById(R.id.conflict_radioGroup);
        scheduleRadio = (RadioButton) v.findViewById(R.id.conflict_cancel_other);
        cancelsText = (TextView) v.findViewById(R.id.radio_subtext1);
        partialRadio = (RadioButton) v.findViewById(R.id.conflict_partial);

        titleView = (TextView) v.findViewById(R.id.conflicts_title);
        subtitleView = (TextView) v.findViewById(R.id.conflicts_title_subtext);

        startTimeView = (TextView) v.findViewById(R.id.part_startTime);
        endTimeView = (TextView) v.findViewById(R.id.part_endTime);

        partialRecLayout = (LinearLayout) v.findViewById(R.id.partial_rec);

        return v;
    }

    /**
     * Builds "Cancels " followed by the resolved title of each conflict. Entries whose title is
     * empty or "null" are skipped, and an empty list returns only the prefix.
     */
    private CharSequence buildCancelsText() {
        StringBuffer buf = new StringBuffer("Cancels ");
        if (conflicts.size() > 1) {
            for (Object obj : conflicts) {
                Recording recording = (Recording) obj;
                if (recording != null) {
                    String title = resolveTitle(recording);
                    if (TextUtils.isEmpty(title) || title.trim().equals("null")) {
                        continue;
                    }
                    buf.append(title);
                    // Only print commas if its not the last record.
                    if (conflicts.indexOf(recording) < conflicts.size() - 1) {
                        buf.append(", ");
                    }
                }
            }
        } else if (conflicts.size() == 1) {
            String title = resolveTitle((Recording) conflicts.get(0));
            if (!TextUtils.isEmpty(title) && !title.trim().equals("null")) {
                buf.append(title);
            }
        }
        return buf;
    }

    @Override
    public final void onUnscheduleFailed(Recording recording) {

        EventBus.post(EventType.UNSCHEDULE_RECORDING_FAILED,
                (recording.getDisplayName() != null ? recording.getDisplayName() : recording.title));
    }

    @Override
    public final void onScheduleResult(ProgramInfo p, boolean isScheduled,
                                   boolean isUnschedule, Recording r) {
    }

    @Override
    public final void onRefetchRequested() {
    }

    @Override
    public final void onLoadStarted() {
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.RECORDING_CONFLICT;
    }

}
