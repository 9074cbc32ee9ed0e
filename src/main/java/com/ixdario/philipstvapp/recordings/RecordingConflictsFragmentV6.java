/*
 * Shows the conflict dialog as a list of resolution groups that ConflictAdapter builds from the
 * scheduler's pending ConflictInfo, and turns the chosen group into a batch of recording actions.
 * onAttach reads the ConflictInfo and builds the adapter, and onCreateView binds the list, the
 * buttons and the heading. On the schedule button, onClick maps each recording's resolve action to
 * DELETE, ADD or UPDATE and makes sure the batch holds one ADD entry for the requested program. It
 * then sends the batch through the device's storage data source with a
 * GroupRecordingResponseListener. Cancelling, by the button or by dismissing the dialog, posts a
 * cancellation event with the program id, or -1 when there is no program.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.GroupRecordingResponseListener;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.RecordingAction;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.TvDataSource;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.List;

/**
 * Dialog that lets the user pick a resolution for conflicting recordings.
 */
public class RecordingConflictsFragmentV6 extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // TAG
    private static final String TAG = RecordingConflictsFragmentV6.class.getSimpleName();

    // Objects
    private ProgramInfo existingProgram;
    /**
     * Built from the ConflictInfo in onAttach; getGroup(index) returns the recordings of one
     * resolution choice.
     */
    private ConflictAdapter conflictAdapter;

    // Data
    private ConflictInfo conflictInfo;
    /**
     * The caller's listener, handed to GroupRecordingResponseListener together with the batch.
     */
    private RecordingListener listener;

    // Views
    private ListView conflictList;
    private TextView titleView, subtitleView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get conflict related information from conflict info
        conflictInfo = BaseFragmentActivity.getAppEngine().recordingScheduler.callback;
        existingProgram = conflictInfo.program;
        listener = conflictInfo.listener;

        // initialize the adapter for conflict list
        conflictAdapter = new ConflictAdapter(conflictInfo);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recording_conflictv6, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        conflictList = (ListView) rootView.findViewById(R.id.conflict_list);
        final Button schedule = (Button) rootView.findViewById(R.id.conflict_schedule);
        final Button cancel = (Button) rootView.findViewById(R.id.conflict_cancel);

        titleView = (TextView) rootView.findViewById(R.id.conflicts_title);
        subtitleView = (TextView) rootView.findViewById(R.id.conflicts_title_subtext);

        // Single-choice mode lets onClick read the selection through getCheckedItemPosition, which
        // returns -1 while no row is checked.
        conflictList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        conflictList.setAdapter(conflictAdapter);
        conflictList.setOnItemClickListener(this);
        conflictList.setSelection(0);

        // Setting up OnClickListener
        schedule.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // default title
        String title = "";
        String subtitle = "";

        // If reading a ConflictInfo field or formatting a time throws, the error is swallowed and
        // the dialog still opens.
        try {
            title = conflictInfo.title;
            subtitle = conflictInfo.subtitle;

            if (subtitle != null && !TextUtils.isEmpty(subtitle)) {
                titleView.setText(subtitle);
                subtitleView.setText(title + ", " + AppUtils.formatTime(conflictInfo.startTime * 1000, "hh:mm")
                        + " - " + AppUtils.formatTime(conflictInfo.endTime * 1000, "hh:mm"));
            } else {
                titleView.setText(title);
                subtitleView.setText(AppUtils.formatTime(conflictInfo.startTime * 1000, "hh:mm") + " - "
                        + AppUtils.formatTime(conflictInfo.endTime * 1000, "hh:mm"));
            }

        } catch (Exception e1) {
            // the title views keep their previous text
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (conflictList != null) {
            conflictList.setSelection(pos);
            ConflictAdapter adapter = (ConflictAdapter) conflictList.getAdapter();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(final View v) {

        // Get current selected index
        int index = conflictList.getCheckedItemPosition();

        switch (v.getId()) {
            case R.id.conflict_cancel:
                if (existingProgram != null) {
                    EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, existingProgram.programId);
                } else {
                    EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, -1);
                }
                dismiss();
                break;

            case R.id.conflict_schedule:
                // With nothing checked, a toast tells the user and the dialog stays open.
                if (-1 == index) {
                    Toast.makeText(getActivity(), R.string.recordings_overlap, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (null != conflictAdapter) {
                    // The group list itself is used as the batch: its entries are edited in place,
                    // and a new entry may be appended to it.
                    List list = conflictAdapter.getGroup(index);
                    if (!list.isEmpty()) {

                        // Flag to check if there is a partial recording ADD action
                        boolean partialAddFound = false;

                        for (Object obj : list) {
                            Recording recording = (Recording) obj;
                            String actionType = recording.resolveAction;
                            String id = recording.recordingId;

                            RecordingAction action = RecordingAction.NONE;

                            // Mapping: a delete action gives DELETE; a partial-recording action
                            // gives ADD when the recording id is "-1" and UPDATE otherwise; a null
                            // or any other action stays NONE.
                            if (actionType != null) {
                                if (actionType.equalsIgnoreCase("resolve_action_delete")) {
                                    action = RecordingAction.DELETE;
                                } else if (id.equalsIgnoreCase("-1") && actionType.equalsIgnoreCase("resolve_action_partial_recording")) {
                                    action = RecordingAction.ADD;
                                } else if (actionType.equalsIgnoreCase("resolve_action_partial_recording")) {
                                    action = RecordingAction.UPDATE;
                                }
                            }

                            // Set partial recording fields
                            if (action == RecordingAction.ADD && recording.recordingId.equalsIgnoreCase("-1")) {
                                // A new partial entry takes the program's title, channel and event
                                // data but keeps its own start and end, because
                                // applyConflictFields is passed true.
                                applyConflictFields(recording, true);
                            }

                            recording.action = action;

                        }

                        for (Object obj : list) {
                            Recording recording = (Recording) obj;
                            if (recording.action == RecordingAction.ADD) {
                                partialAddFound = true;
                                break;
                            }
                        }

                        // If partial add not found then add the partial recording to group action list
                        if (!partialAddFound) {
                            // The fallback entry also takes the requested times and margins from
                            // ConflictInfo, because applyConflictFields is passed false.
                            Recording rec = new Recording();
                            applyConflictFields(rec, false);
                            rec.action = RecordingAction.ADD;
                            list.add(rec);

                        }

                        // Group action on selection
                        RecordingScheduler rs = BaseFragmentActivity.getAppEngine().recordingScheduler;
                        AppDevice device = AppEngine.getInstance().selectedDevice;
                        // Without a selected device or a storage data source nothing is sent, but
                        // the dialog is still dismissed below.
                        if (device != null) {
                            TvDataSource dataSource = DeviceFunctionFactory.createStorageFunction(device);
                            if (dataSource != null) {
                                dataSource.loadPrograms(list,
                                        new GroupRecordingResponseListener(rs, list, existingProgram, listener));
                            }
                        }

                    }
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Copies the title, channel and subtitle from ConflictInfo onto the recording. When a program
     * is present, it also copies the program id into both event id fields, plus the program's
     * subtitle and text. The requested start, end and margins are copied only when time is false.
     * Nothing happens if either conflictInfo or the recording is null.
     */
    private void applyConflictFields(Recording recording, boolean time) {
        if (null == conflictInfo || null == recording) {
            return;
        }

        recording.title = conflictInfo.title;
        recording.channelId = conflictInfo.channelId;
        recording.subtitle = conflictInfo.subtitle;

        if (null != conflictInfo.program) {
            recording.eventId = String.valueOf(conflictInfo.program.programId);
            recording.eventIdText = String.valueOf(conflictInfo.program.programId);
            recording.eventInfo = conflictInfo.program.subtitle;
            recording.eventExtendedInfo = conflictInfo.program.text;
        }

        if (!time) {
            recording.startTime = conflictInfo.startTime;
            recording.endTime = conflictInfo.endTime;
            recording.marginStart = conflictInfo.startOffset;
            recording.marginEnd = conflictInfo.endOffset;
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (existingProgram != null) {
            EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, existingProgram.programId);
        } else {
            EventBus.post(EventType.CONFLICT_RESOLUTION_CANCELLED, -1);
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.RECORDING_CONFLICT;
    }

}
