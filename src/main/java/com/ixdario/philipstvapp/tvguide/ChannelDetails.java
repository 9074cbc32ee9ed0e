/*
 * Shows the program details of one TV channel, or of one recording, as a horizontally swiped list
 * of program pages, with watch, remind, record, delete and share buttons beneath the selected
 * page. In onActivityCreated the fragment asks the EPG manager for the channel's programs, or asks
 * the TV data manager about the selected recording. The answers arrive as listener callbacks,
 * possibly off the UI thread, and are posted as runnables that reach the static helpers such as
 * setProgramListResponse and setCurrentProgramResponse. Those helpers set `mode` and move the list
 * selection, and onItemSelected then rebuilds every button from the mode, the recording status and
 * where the current time falls in the program. Recording actions go through RecordingScheduler,
 * and their results come back through onScheduleResult and the handler's event bus messages. A
 * 5-second handler loop keeps the progress bar and its recording intervals current.
 */
package com.ixdario.philipstvapp.tvguide;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.effects.BitmapBlur;
import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.EpgListener;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingConflictDialog;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.widgets.IndexListener;
import com.ixdario.philipstvapp.request.TimestampRequest2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.VodListener;
import com.ixdario.philipstvapp.services.AdItemListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.HorizontalListView;
import com.ixdario.philipstvapp.widgets.ItemListener;
import com.ixdario.philipstvapp.widgets.RecordingIndicator;
import com.ixdario.philipstvapp.widgets.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single object is the listener for the program list, the top-bar channel picker, EPG and
 * recording callbacks, event bus messages and button clicks, so every path reads and writes the
 * same fields (mode, selectedProgram, selectedRecording, recordingStatus).
 */
public class ChannelDetails extends BaseMainFragment
        implements
        Handler.Callback,
        View.OnClickListener,
        EpgListener,
        RecordingListener,
        IndexListener,
        VodListener,
        AdItemListener,
        ItemListener {
    
    /**
     * The event bus types the handler receives between onStart and onStop; handleMessage
     * dispatches on them.
     */
    private static final EventType[] RECORDING_EVENTS = new EventType[] {
            EventType.RECORDINGS_CONFLICTED,
            EventType.TVC_POWER_STATE_CHANGED,
            EventType.CONFLICT_RESOLUTION_CANCELLED,
            EventType.RECORDING_LIST_REFETCH,
            EventType.RECORDING_FAILED_POST_REC_SUCCESS
    };

    static final String TAG = ChannelDetails.class.getSimpleName();

    /**
     * The `what` code of the self-posted refresh; handleMessage tests for it before decoding an
     * EventType, so it must stay distinct from the values of the registered events.
     */
    private static final int PROGRESS_BAR_UPDATE_MSG = 1000;
    /**
     * Delay in milliseconds between two progress bar refreshes while a program is still running.
     */
    private static final int PROGRESS_BAR_LOOPIN_TIME = 5000;

    /**
     * Built with this fragment as its callback and on the creating thread's looper; it carries
     * both the refresh loop and the event bus messages.
     */
    private final Handler handler = new Handler(this);
    /**
     * Chooses the branch onItemSelected and showErrorState take: DATA for an EPG program list,
     * RECORDING once a recording's program has been found, ERROR when no content could be shown.
     */
    public ChannelDetailsMode mode;
    /**
     * The same list object as the EPG manager's reminderPrograms (it is assigned by reference), so
     * adds and removes here also change the manager's list.
     */
    List reminderPrograms;
    /**
     * Position chosen in the reminder spinner, -1 until one is chosen; scheduleReminder turns it
     * into a lead time in minutes.
     */
    int reminderOffsetIndex = -1;
    /**
     * The program behind the selected page; it is set in onItemSelected and read by the record,
     * remind and share actions and by the progress loop.
     */
    ProgramInfo selectedProgram;

    /**
     * Holds the reminder dialog built by the most recent selection of a future program; the remind
     * button shows it, and it stays null until such a selection has built one.
     */
    private Dialog reminderDialog;

    HorizontalListView programList;
    /**
     * Pixel height of the "more" button, subtracted on both sides of the overflow check in
     * onItemSelected.
     */
    private int moreButtonHeight;
    /**
     * The scroller of the page selected last; it is null until a page with a view holder has been
     * selected.
     */
    private Scroller scroller;
    /**
     * Dismissal is allowed only while EPG data is shown and the selected page is not scrolling;
     * with no page selected yet the scroller is null and this returns false.
     */
    @Override
    public final boolean isDismissible() {
        return mode == ChannelDetailsMode.DATA && scroller != null && !scroller.scrolling;
    }
    /**
     * Stays null when the blur could not be created, so any use of it needs a null check.
     */
    BitmapBlur blurEffect;
    private TextView airedOnView;
    private ImageView shareButton;

    /**
     * Each time the screen is shown, puts the launcher top bar into its details state: a
     * transparent background, no left button and the details title.
     */
    @Override
    public final void onShown() {
        super.onShown();

        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            TopBar topBar = ((JeevesLauncherActivity) activity).topBar;
            topBar.setTitle(Screen.TV_GUIDE_PROGRAM_DETAILS);
            topBar.setupLeftButton(false);
            topBar.setBackgroundResource(android.R.color.transparent);

            // A recording has no channel list to step through, so the arrows and the dropdown are
            // hidden, its text is cleared and its click listener removed, and the logo bar takes
            // the recording-specific height.
            if (mode == ChannelDetailsMode.RECORDING) {
                if (topBar.navigationHost != null) {
                    topBar.leftArrow.setVisibility(View.GONE);
                    topBar.rightArrow.setVisibility(View.GONE);
                    topBar.dropDownButton.setVisibility(View.INVISIBLE);
                    topBar.dropDownButton.setText("");
                    topBar.dropDownButton.setOnClickListener(null);
                }

                if (titleContainer != null) {
                    RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleContainer
                            .getLayoutParams();
                    titleLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.cc_rec_logobar_logo_height);
                }
            }
        }
    }

    /**
     * Taken from the selected device's TV_DATA_MANAGER capability in onActivityCreated and
     * updateChannelLogo, and cleared in onDetach.
     */
    private TvDataManager tvDataManager;
    ChannelDetailsAdapter adapter;
    EpgManager epgManager;
    RecordingScheduler recordingScheduler;

    Recording selectedRecording;
    private int recordingIndex;
    /**
     * Drives the record handle click: NONE opens the padding dialog, SCHEDULED unschedules,
     * ONGOING stops the running recording.
     */
    private ProgramStatus recordingStatus = ProgramStatus.NONE;
    List programs;
    /**
     * Padding values sent to the scheduler as decimal strings by scheduleRecordingAt; both stay 0
     * unless changed elsewhere.
     */
    int startPadding = 0;
    int endPadding = 0;

    /**
     * Rebuilds the panel under the list for the page at `position`. Control splits on mode and on
     * where the current second falls against the program: on air, ended, or not yet started. The
     * first branch covers an error with a recording and the last covers any other mode. Button
     * visibility is set step by step, and several helpers only ever make buttons visible, so the
     * order of hides and shows below matters. The method always ends by restarting the progress
     * loop.
     */
    @Override
    public final void onItemSelected(View selectedView, int position) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Clears the blurred background left by the previous page before the new thumbnail is
        // requested.
        blurImageView.setBackgroundResource(android.R.color.transparent);
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_SWIPE, "Channel Details", -1);

        // ERROR mode with a recording: only recordings with status 2 or 6 get a centred Play
        // button; any other status hides the whole panel.
        if (mode == ChannelDetailsMode.ERROR && selectedRecording != null) {
            // Update UI for recording
            setRemindVisible(false);
            updateRecordButton(false);
            progressBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            if (selectedRecording.status == 2 || selectedRecording.status == 6) {
                fullContainer.setVisibility(View.VISIBLE);
                showRecordButton();
                showShareButton();
                recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0, 0);
                recordButton.setText(R.string.watch_action_play);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL;
                recordButton.setLayoutParams(layoutParams);
                // Runs after the Play button is set up, so the record handle's visibility is
                // decided last.
                updateRecordButton(true);
            } else {
                fullContainer.setVisibility(View.GONE);
            }

        } else if (mode == ChannelDetailsMode.DATA
                || (mode == ChannelDetailsMode.RECORDING && currentProgram != null)) {
            // DATA mode takes the program from the adapter at the swiped position, while RECORDING
            // mode always shows currentProgram whatever the position.
            if (mode == ChannelDetailsMode.DATA) {
                selectedProgram = (ProgramInfo) adapter.getItem(position);
            } else {
                selectedProgram = currentProgram;
            }
            String thumbnailUrl = "";
            if (epgManager != null) {
                thumbnailUrl = epgManager.getThumbnailUrl(selectedProgram.programId);
            }

            if (thumbnailUrl != null) {
                // The thumbnail loads asynchronously; ChannelResponseHandler gets the result,
                // sampled down to the image_sampling width and height.
                getEngine().remoteManager.defaultImageLoader.get(thumbnailUrl,
                        new ChannelResponseHandler(this), getResources()
                                .getDimensionPixelSize(
                                        R.dimen.image_sampling_width),
                        getResources().getDimensionPixelSize(
                                R.dimen.image_sampling_height));
            }
            // Remembered so that setProgramListResponse can select this same program again when
            // the list is reloaded.
            selectedProgramId = selectedProgram.programId;
            // Returns the record handle to its NONE look before the branches below decide whether
            // it is shown.
            resetRecordButton();
            long progStartTime = selectedProgram.startTime;
            long progEndTime = selectedProgram.endTime;
            // Program times are epoch seconds (they are multiplied by 1000 only for formatting),
            // so now is taken in seconds too.
            long currentTimeInSec = System.currentTimeMillis() / 1000;
            new StringBuilder("onItemSelected()  ,currentTimeInSec:").append(currentTimeInSec).append(",progStartTime:").append(progStartTime)
                    .append(",progEndTime:").append(progEndTime);

            AppDevice device = getEngine().selectedDevice;
            // Both bounds are strict, so at exactly the start second or exactly the end second
            // control reaches the final else and the program is handled as a future one.
            if (currentTimeInSec > progStartTime
                    && currentTimeInSec < progEndTime) {
                // Update UI for current program
                if (fullContainer.getVisibility() != View.VISIBLE) {
                    fullContainer.setVisibility(View.VISIBLE);
                }
                if (device != null
                        && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    showRecordButton();
                    showShareButton();
                    if(selectedChannel!=null && selectedChannel.getMediaType()!=null)
                    {
                        if(selectedChannel.getMediaType().equals("audio")){
                            recordButton.setText(R.string.watch_action_listen);
                        }else{
                        recordButton.setText(R.string.watch_action_watch);
                        }
                    }else{
                        recordButton.setText(R.string.watch_action_watch);
                    }

                    recordButton.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.wa_bt_play, 0, 0, 0);
                    setRemindVisible(false);
                }

                progressBar.setVisibility(View.VISIBLE);
                // Progress is counted in whole minutes. For example, a program 3600 s long that
                // started 900 s ago gives max 60 and progress 15. The cast applies before the
                // division.
                progressBar.setMax((int) (progEndTime - progStartTime) / 60);
                progressBar.setProgress((int) ((currentTimeInSec - progStartTime) / 60));
                // DATA mode asks for fuller program details with this fragment as the callback. In
                // RECORDING mode selectedRecording is read without a check;
                // setCurrentProgramResponse enters that mode only when a recording is present.
                if (mode == ChannelDetailsMode.DATA) {
                    tvDataManager.requestProgramInfoFrom(selectedProgram, this);
                }else{
                    if (selectedRecording.status == 2 || selectedRecording.status == 6) {
                        showRecordButton();
                        showShareButton();
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0,
                                0, 0);
                        recordButton.setText(R.string.watch_action_play);
                        updateRecordButton(false);
                    } else {
                        recordButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        showDeleteButton();
                    }
                }

            } else if (currentTimeInSec > progEndTime) {
                // Update UI for past program
                if (mode == ChannelDetailsMode.DATA) {
                    // An ended EPG program has no actions, so the panel is hidden with INVISIBLE,
                    // which keeps its space in the layout.
                    fullContainer.setVisibility(View.INVISIBLE);
                }else{
                    if (selectedRecording.status == 2 || selectedRecording.status == 6) {
                        showRecordButton();
                        showShareButton();
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0,
                                0, 0);
                        recordButton.setText(R.string.watch_action_play);
                        recordHandleButton.setVisibility(View.GONE);
                    } else {
                        recordButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        showDeleteButton();
                    }
                }
                updateRecordButton(false);
                setRemindVisible(false);

            } else {
                // Update UI for future program
                if (mode == ChannelDetailsMode.DATA) {
                    // Future program in DATA mode: details are requested, watch and share are
                    // hidden, and the remind button is set up from the reminder list below.
                    tvDataManager.requestProgramInfoFrom(selectedProgram, this);
                    fullContainer.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                    // This only removes the program from the local list; no deleteReminder call is
                    // made here.
                    if (removeReminderOnSelect) {
                        if (reminderPrograms.contains(selectedProgram)) {
                            reminderPrograms.remove(selectedProgram);
                        }
                    }

                    // The label reflects membership in the list. Programs are matched by equals,
                    // so this depends on how ProgramInfo defines equality.
                    if (reminderPrograms.contains(selectedProgram) != true) {
                        remindButton.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.wa_ic_remind_me, 0, 0, 0);
                        remindButton.setText(R.string.watch_action_remind_me);

                    } else {
                        remindButton.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.wa_ic_remind_on, 0, 0, 0);
                        remindButton.setText(R.string.watch_action_remind_on);
                    }

                    ArrayList<String> remainders = new ArrayList<String>();
                    // Reminders are handled by the app only when the TV offers no EPG of its own;
                    // setRemindVisible applies the same condition.
                    if (!DeviceFunctionFactory.isEpgAvailable(getEngine())) {

                        // Seconds until the start. For example, a start 420 s away falls in the
                        // 300 to 600 band below.
                        int diffTime = (int) (progStartTime - currentTimeInSec);
                        if (Preferences.getBoolean(SettingKey.BOOL_REMAINDERS_SUPPORTED)) {

                            // With BOOL_REMAINDERS_SUPPORTED set, any start more than 120 s away
                            // makes the remind button visible. The exact edges 120, 300, 600 and
                            // 900 match no band, and then the button's visibility is left as it
                            // was.
                            if (diffTime > 2 * 60 && diffTime < 5 * 60) {
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 2));
                                setRemindVisible(true);
                            } else if (diffTime > 5 * 60 && diffTime < 10 * 60) {
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 2));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 5));
                                setRemindVisible(true);

                            } else if (diffTime > 10 * 60 && diffTime < 15 * 60) {
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 2));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 5));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 10));
                                setRemindVisible(true);
                            } else if (diffTime > 15 * 60) {
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 2));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 5));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 10));
                                remainders.add(String.format(
                                        getResources().getString(
                                                R.string.wa_min_before), 15));
                                setRemindVisible(true);

                            }
                        }

                        // The dialog is built again on each such selection but only shown from
                        // onClick. The confirm listener gets the seconds-to-start captured at this
                        // moment, so confirming later still uses this value.
                        if (getActivity() != null) {
                            final Dialog mDialog = new Dialog(getActivity());
                            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            mDialog.setContentView(R.layout.reminder_dialog);
                            final Spinner reminderSpinner = (Spinner) mDialog
                                    .findViewById(R.id.reminder_time_spinner);

                            Button remindButton = (Button) mDialog
                                    .findViewById(R.id.remind_btn);

                            final int diffTimeTemp = diffTime;
                            remindButton
                                    .setOnClickListener(new ConfirmDialogClickListener(
                                            this, diffTimeTemp, mDialog));

                            String min = getResources().getString(R.string.rec_minutes);
                            // Seven lead times, 0 to 30 minutes in steps of 5; scheduleReminder
                            // turns spinner position n into n * 5 minutes.
                            String[] temp = {"0 " + min, "5 " + min, "10 " + min,
                                    "15 " + min, "20 " + min, "25 " + min, "30 " + min};

                            StringListAdapter adapter = new StringListAdapter(
                                    getActivity(), Arrays.asList(temp));
                            reminderSpinner.setAdapter(adapter);

                            reminderSpinner
                                    .setOnItemSelectedListener(new SpinnerPositionListener(
                                            this, reminderSpinner));

                            // Replaces any dialog built by an earlier selection.
                            reminderDialog = mDialog;
                        }
                    }
                }else{
                    // Future program outside DATA mode: a scheduled recording that cannot be
                    // watched yet, so only the delete button can appear.
                    setRemindVisible(false);
                    recordButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    updateRecordButton(false);
                    if (mode == ChannelDetailsMode.RECORDING) {
                        showDeleteButton();
                    }
                }
            }
            if (mode == ChannelDetailsMode.DATA) {
                // In DATA mode the title text comes from the adapter's wording for this time span,
                // and the aired-on line shows the start and end clock times.
                titleView
                        .setText(ChannelDetailsAdapter.getDisplayString(
                                adapter, progStartTime,
                                progEndTime, currentTimeInSec));
                airedOnView.setText(AppUtils.formatTime(
                        progStartTime * 1000)
                        + "-" + AppUtils.formatTime(progEndTime * 1000));
                timingView.setText("");
            } else {
                // Uses the recording's own times, converted from seconds to milliseconds, as a
                // long date for the start and a clock time for the end.
                String timingText = AppUtils.formatDate(
                        selectedRecording.startTime * 1000, "MMMM dd yyyy hh:mm a")
                        + "-"
                        + AppUtils.formatDate(
                        selectedRecording.endTime * 1000,
                        "hh:mm aa");
                // Recordings with status 2 or 6 show the "available in recordings" wording with
                // the channel name; all others use the adapter's wording for the recording's span.
                if (selectedRecording.status == 2 || selectedRecording.status == 6) {
                    titleView.setText(R.string.watch_action_available_in_recordings);
                    if (selectedChannel != null) {
                        airedOnView.setText(String.format(
                                getResources().getString(R.string.recordings_aired), selectedChannel.getName()));
                    }
                    timingView.setText(timingText);
                } else {
                    titleView
                            .setText(ChannelDetailsAdapter.getDisplayString(
                                    adapter, selectedRecording.startTime,
                                    selectedRecording.endTime, currentTimeInSec));
                    airedOnView.setText(timingText);
                    timingView.setText("");
                }
            }
            titleView.requestFocus();

            // The page view's tag holds its view holder; a page without one skips the scroll
            // setup.
            ChannelDetailsViewHolder holder = (ChannelDetailsViewHolder) selectedView
                    .getTag();
            if (holder != null) {

                scroller = holder.scroller;
                int parentHeight = ((View) scroller.getParent())
                        .getMeasuredHeight()
                        - moreButtonHeight;
                View description = holder.headerView;
                // Each newly selected page starts scrolled to the top.
                scroller.scrollTo(0, 0);

                // The button height is subtracted on both sides, so this is true exactly when the
                // description is taller than the scroller's parent. For example, a parent of 500
                // px and a description of 520 px need scrolling.
                boolean needsScroller = (parentHeight < description
                    .getMeasuredHeight()
                    - moreButtonHeight);

                View moreButton = holder.footerView;
                View lessButton = holder.loadingView;
                // The "less" control is the holder's loadingView and the "more" control its
                // footerView; touch is switched on only when "less" changes from hidden to shown.
                if (needsScroller == true) {
                    if (lessButton.getVisibility() != View.VISIBLE) {
                        lessButton.setVisibility(View.VISIBLE);
                        scroller.setTouchEnabled(true);
                    }
                    if (moreButton.getVisibility() != View.VISIBLE) {
                        moreButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lessButton.getVisibility() != View.GONE) {
                        lessButton.setVisibility(View.GONE);
                        scroller.setTouchEnabled(false);
                    }
                    if (moreButton.getVisibility() != View.GONE) {
                        moreButton.setVisibility(View.GONE);
                    }
                }
                // When both controls are gone, touch is enabled again, so the false set in the
                // else branch above never outlasts this call.
                if (lessButton.getVisibility() == View.GONE
                        && moreButton.getVisibility() == View.GONE) {
                    scroller.setTouchEnabled(true);
                }
            }

        } else if (mode == ChannelDetailsMode.ERROR) {
            // ERROR mode without a recording: a centred Watch or Listen button, depending on the
            // channel's media type, and no remind or record handle.
            if (recordButton.getVisibility() != View.VISIBLE) {
                showRecordButton();
                showShareButton();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
            // Phones add side margins so the button clears the share icon.
            if (!DeviceUtils.isTablet()) {
                layoutParams.setMargins(
                        (int) getResources().getDimension(
                                R.dimen.wa_tab_padding_left), 0,
                        (int) getResources().getDimension(
                                R.dimen.wa_share_button_padding), 0);
            }
            recordButton.setLayoutParams(layoutParams);
            recordButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.wa_bt_play, 0, 0, 0);
            if(selectedChannel!=null && selectedChannel.getMediaType()!=null)
            {
                if(selectedChannel.getMediaType().equals("audio")){
                    recordButton.setText(R.string.watch_action_listen);
                }else{
                    recordButton.setText(R.string.watch_action_watch);
                }
            }else{
                recordButton.setText(R.string.watch_action_watch);}
            recordHandleButton.setVisibility(View.GONE);
            setRemindVisible(false);
            recordHandleButton.setVisibility(View.GONE);
        } else {
            // Covers RECORDING mode while currentProgram is still null, and a null mode.
            updateRecordButton(true);
        }
        // Restarts the refresh loop for the program just selected; updateProgressBar drops any
        // pending refresh first.
        updateProgressBar();
    }

    /**
     * May be called off the UI thread. The update is posted with runOnUiThread, and it is dropped
     * when the view or the activity is already gone.
     */
    @Override
    public final void onSectionChanged(ProgramInfo currProgram) {
        new StringBuilder("onCurrentProgramDataResponse()==> ").append(currProgram);
        View view = getView();
        FragmentActivity activity = getActivity();
        if (view == null || activity == null) {
            return;
        }

        activity.runOnUiThread(new EpgUpdateRunnable(this, currProgram));
    }

    /**
     * Negative indexes and a missing list are ignored.
     */
    private void scrollToProgram(int index) {
        if (programList != null && index >= 0) {
            programList.setSelectedIndex(index);
        }
    }

    /**
     * The id of the selected program, or -1 for none; with -1, setProgramListResponse selects the
     * program on air.
     */
    public int selectedProgramId = -1;
    /**
     * Filled by setCurrentProgramResponse; onItemSelected reads it in RECORDING mode.
     */
    ProgramInfo currentProgram = null;

    /**
     * Decides whether the record handle is shown. The handle appears only when a program is
     * available, the device supports recording, the EPG source is IP or One, the device has JSON
     * notifications, the mode is not RECORDING and BOOL_RECORDING_SUPPORTED is set. When an EPG or
     * recording check fails, the record and share buttons are hidden too. When no program is
     * available or recording is unsupported, only the handle is hidden.
     */
    private void updateRecordButton(boolean isProgramAvailable) {
        if (getEngine() != null) {
            AppDevice device = getEngine().selectedDevice;
            if (device != null && isProgramAvailable && DeviceFunctionFactory.isRecordingFeatureSupported(device)) {
                AppDevice dev = AppEngine.getInstance().selectedDevice;
                EpgMode mode = null;
                if (dev != null && dev.dbDevice != null) {
                    mode = dev.dbDevice.epgSource;
                }
                // `mode` here is the local EpgMode, so the fragment's mode is read as this.mode
                // below; the EPG source comes from the AppEngine singleton's selected device.
                if ((EpgMode.isIp(mode) || EpgMode.isOne(mode))
                        && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    if (this.mode != ChannelDetailsMode.RECORDING
                            && Preferences
                            .getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED)) {
                        recordHandleButton.setVisibility(View.VISIBLE);
                    } else {
                        recordHandleButton.setVisibility(View.GONE);
                        recordButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                    }

                } else {
                    recordHandleButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                recordHandleButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visible only when asked for and when the TV has no EPG of its own.
     */
    private void setRemindVisible(boolean show) {
        AppDevice device = getEngine().selectedDevice;
        // as where the reminder times are offered and the home menu lists Reminders: with the TV on the IP guide
        if (show && !DeviceFunctionFactory.isEpgAvailable(getEngine())) {
            remindButton.setVisibility(View.VISIBLE);
        } else {
            remindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the record handle back into the NONE state: a square of button height, no text or icon,
     * and the record background. It then calls updateRecordButton(true) to show or hide it. It
     * needs all three action buttons bound, as done in onCreateView.
     */
    final void resetRecordButton() {
        ViewGroup.LayoutParams params = recordHandleButton.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(
                R.dimen.wa_button_height);
        params.height = getResources().getDimensionPixelSize(
                R.dimen.wa_button_height);
        recordHandleButton.setLayoutParams(params);

        recordingStatus = ProgramStatus.NONE;
        recordHandleButton.setText("");
        recordHandleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        recordHandleButton.setBackgroundResource(R.drawable.wa_ic_record_text);
        updateRecordButton(true);
    }

    /**
     * Widens the record handle to show a label: "record on" for a scheduled recording, "recording"
     * for a running one. recordingStatus is set to match, which decides what the next click does.
     */
    private void setRecordButtonState(boolean isScheduled) {
        ViewGroup.LayoutParams params = recordHandleButton.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(
                R.dimen.wa_button_width);
        params.height = getResources().getDimensionPixelSize(
                R.dimen.wa_button_height);
        recordHandleButton.setLayoutParams(params);
        if (isScheduled) {
            recordingStatus = ProgramStatus.SCHEDULED;
        } else {
            recordingStatus = ProgramStatus.ONGOING;
        }
        recordHandleButton.setBackgroundResource(R.drawable.bg_wa_bt);
        recordHandleButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.wa_ic_record_on, 0, 0, 0);
        recordHandleButton
                .setText(isScheduled ? R.string.watch_action_record_on
                        : R.string.watch_action_recording);
        updateRecordButton(true);
    }

    /**
     * The channel being shown; its ccid is compared with incoming EPG callbacks and its pending
     * requests are cancelled when it is replaced.
     */
    Channel2 selectedChannel = null;
    /**
     * The id of the channel list that selectedChannel comes from; it keys the top-bar list and the
     * logo lookup. When no list was given, it is filled from the current channel table.
     */
    private String channelId = null;
    private TextView timingView = null;
    private View titleContainer;
    private TextView titleView = null;
    private TextView channelNameView = null;
    private ImageView channelLogoView = null;
    Button remindButton = null;
    private Button recordButton = null;
    private Button recordHandleButton = null;
    RelativeLayout loadingView;
    private Button deleteButton;

    RecordingIndicator progressBar = null;
    private TopBar topBar;
    ImageView blurImageView;
    RelativeLayout fullContainer;

    /**
     * When set, selecting a future program drops it from the local reminder list.
     */
    public boolean removeReminderOnSelect;

    /**
     * Called when another channel is picked in the top bar. Pending requests of the old channel
     * are cancelled, the new channel is taken from the active list by index, and its programs are
     * requested. The selected program id is reset so the on-air program is chosen when the new
     * list arrives.
     */
    @Override
    public final void onIndexChanged(int selectedIndex) {
        if (tvDataManager != null && programList != null) {
            selectedProgramId = -1;
            if (selectedChannel != null) {
                selectedChannel.cancelRequests(true);
            }
            selectedChannel = tvDataManager.getActiveListChannel(selectedIndex);
            epgManager.requestProgramInsertion(selectedChannel);
            // This is a placeholder only; updateChannelLogo below replaces it with the preset
            // number whenever a channel is set.
            channelNameView.setText(String.valueOf(selectedIndex));
            programList.selectedIndex = -1;
        }
        updateChannelLogo();
    }

    @Override
    public final void onChannelList(Channel2 channel, List programs) {
    }

    /**
     * Only data for the displayed channel (same ccid) is shown, and the list refresh is posted to
     * the UI thread.
     */
    @Override
    public final void onProgramAdded(Channel2 channel) {
        new StringBuilder("onProgramDataDownloading()==> ").append(channel);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (channel != null && selectedChannel != null) {
                if (channel.getCcid().equals(selectedChannel.getCcid())) {
                    activity.runOnUiThread(new ShowListRunnable(this));
                }
            }
        }
    }

    @Override
    public final void onProgramRemoved(Channel2 channel) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // With no channel selected, any removal resets the view; otherwise only a removal of
            // the displayed channel does.
            if (selectedChannel == null || channel.getCcid().equals(selectedChannel.getCcid())) {
                activity.runOnUiThread(new ResetViewRunnable(this));
            }
        }
    }

    /**
     * Starts scheduling for the selected program. The channel's name and ccid are read without a
     * check, so selectedChannel must be set whenever selectedProgram is.
     */
    @Override
    public final void onLoadStarted() {
        if (selectedProgram != null) {
            scheduleRecording(selectedProgram.startTime, selectedProgram.endTime,
                    selectedChannel.getName(), selectedProgram.title,
                    selectedChannel.getCcid(), selectedProgram);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new HideLoadingRunnable(this));
            }
        }
    }

    /**
     * Fills the top-bar dropdown with the names in channelId's list and selects the current
     * channel by ccid. It is a no-op until the top bar exists, so it runs from setChannelItem and
     * again from onActivityCreated. A missing list leaves an empty dropdown with no selection.
     */
    private void updateChannelList() {
        if (topBar != null && tvDataManager != null && channelId != null && selectedChannel!=null) {
            List channels = tvDataManager.getChannelListOf(channelId);
            List<String> titles = new ArrayList<String>();
            int selectedIndex = 0;
            if (channels != null) {
                for (Channel2 channel : (List<Channel2>) channels) {
                    titles.add(channel.getName());
                }
                selectedIndex = tvDataManager.getChannelIndex(channelId,
                        selectedChannel.getCcid());
            }
            topBar.setItemList(titles);
            if (titles.size() > 0) {
                topBar.setSelectedPosition(selectedIndex, false);
            }
            topBar.setItemChangedListener(this);
        }
    }

    /**
     * The failure is announced with the program title first; the hide-and-refresh is then queued
     * on the view and skipped when the view is gone.
     */
    @Override
    public final void onRefetchRequested() {
        EventBus.post(EventType.SCHEDULE_RECORDING_FAILED,
                selectedProgram.title);
        View view = getView();
        if (view != null) {
            view.post(new HideAndRefreshRunnable(this));
        }
    }

    @Override
    public final void onRecommendationsChanged(String id, List programs) {
        // Matches on the channel's id, not its ccid, and needs the list and the activity to still
        // exist.
        if (id.equals(selectedChannel.getId()) &&
                programList != null &&
                getActivity() != null) {
            getActivity().runOnUiThread(new ChannelListUpdateRunnable(this, programs));
        }
    }

    /**
     * Sets the channel to show, normally before the views exist. The previous channel's pending
     * requests are cancelled first, so no answer for it updates this screen later.
     */
    public final void setChannelItem(String channelId,
                                     Channel2 selectedChannel) {
        if (this.selectedChannel != null) {
            this.selectedChannel.cancelRequests(true);
        }
        this.channelId = channelId;
        this.selectedChannel = selectedChannel;
        new StringBuilder("setChannelItem(").append(this.channelId).append(")==> ").append(this.selectedChannel);
        updateChannelList();

    }

    /**
     * Shown when no program could be resolved. A recording with status 0 or 1 and programId 0
     * still gets its recording details and a delete button. Every other case switches to ERROR
     * mode with a "no content" title and a Play or Watch/Listen button.
     */
    final void showErrorState() {
        // Captured at the start and used below to choose between Play and Watch/Listen.
        final boolean isRecorded = (selectedRecording != null);
        if (selectedRecording != null
                && (selectedRecording.status == 0 || selectedRecording.status == 1)
                && selectedRecording.programId == 0) {

            recordButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            setRemindVisible(false);
            showDeleteButton();
            recordHandleButton.setVisibility(View.GONE);

            titleView.setText(getResources().getString(R.string.watch_action_available_in_recordings));
            if (selectedChannel != null) {
                airedOnView.setText(String.format(getResources().getString(R.string.recordings_aired), selectedChannel.getName()));
            } else {
                airedOnView.setText("");
            }
            String timingText = AppUtils.formatDate(
                    selectedRecording.startTime * 1000, "MMMM dd yyyy hh:mm a")
                    + "-"
                    + AppUtils.formatDate(
                    selectedRecording.endTime * 1000,
                    "hh:mm aa");

            timingView.setText(timingText);

        } else {
            // Later selections take onItemSelected's ERROR branches.
            mode = ChannelDetailsMode.ERROR;

            if (programList != null) {
                programList.setVisibility(View.VISIBLE);
                // Moves the selection to the first page so the ERROR layout is applied through
                // onItemSelected.
                programList.setSelectedIndex(0);
            }
            fullContainer.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
            if (!DeviceUtils.isTablet()) {
                layoutParams.setMargins(
                        (int) getResources().getDimension(
                                R.dimen.wa_tab_padding_left), 0,
                        (int) getResources().getDimension(
                                R.dimen.wa_share_button_padding), 0);
            }
            recordButton.setLayoutParams(layoutParams);

            // Setting no content available
            titleView.setText(getResources().getString(R.string.cop_no_content));

            // Without JSON notifications no action button is shown at all.
            AppDevice device = getEngine().selectedDevice;
            if (device != null) {
                if (device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                    showRecordButton();
                    showShareButton();
                    if (isRecorded) {
                        recordButton.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.wa_bt_play, 0, 0, 0);
                        recordButton.setText(R.string.watch_action_play);
                    } else {
                        if(selectedChannel!=null && selectedChannel.getMediaType()!=null)
                        {
                            if(selectedChannel.getMediaType().equals("audio")){
                                recordButton.setText(R.string.watch_action_listen);
                            }else{
                                recordButton.setText(R.string.watch_action_watch);}
                        }else{
                            recordButton.setText(R.string.watch_action_watch);
                        }
                    }
                    recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_bt_play, 0, 0,
                            0);
                }
            }

            // Clears the timing line, and the progress bar is hidden, which also stops the refresh
            // loop on its next turn.
            timingView.setText(null);
            progressBar.setVisibility(View.GONE);

            // Passing false hides only the record handle; the Play button stays.
            if (isRecorded) {
                updateRecordButton(false);
            }
        }
    }

    /**
     * Like the other show helpers, this only ever makes the button visible; callers hide it
     * themselves.
     */
    private void showDeleteButton() {
        AppDevice device = getEngine().selectedDevice;
        if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the record button only when the device has JSON notifications.
     */
    private void showRecordButton() {
        if (getEngine() != null) {
            AppDevice device = getEngine().selectedDevice;
            if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
                recordButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also requires sharing to be enabled in DeviceUtils.
     */
    private void showShareButton() {
        if (getEngine() != null) {
            AppDevice device = getEngine().selectedDevice;
            if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION) && DeviceUtils.isShareEnabled()) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One turn of the refresh loop. Any pending refresh is removed first, so at most one is ever
     * queued. While the bar is visible it recomputes the elapsed minutes, overlays the program's
     * recording intervals, and queues the next turn 5 s later while the program has not ended.
     * Hiding the bar or reaching the end stops the loop.
     */
    final void updateProgressBar() {
        handler.removeMessages(PROGRESS_BAR_UPDATE_MSG);
        if (progressBar.getVisibility() == View.VISIBLE && tvDataManager != null) {
            long progStartTime = selectedProgram.startTime;
            long progEndTime = selectedProgram.endTime;
            long currentTimeInSec = System.currentTimeMillis() / 1000;
            progressBar.setMax((int) (progEndTime - progStartTime) / 60);
            progressBar.setProgress((int) ((currentTimeInSec - progStartTime) / 60));
            progressBar.setIntervalList(tvDataManager.getRecordingsFor(selectedProgram));
            currentTimeInSec = System.currentTimeMillis() / 1000;
            // An end second equal to now still queues one more turn.
            if (selectedProgram.endTime >= currentTimeInSec) {
                handler.sendEmptyMessageDelayed(PROGRESS_BAR_UPDATE_MSG, PROGRESS_BAR_LOOPIN_TIME);
            }
        }
    }

    @Override
    public final boolean isFullscreen() {
        return true;
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.CHANNEL_DETAIL;
    }

    /**
     * Asks the selected device for the time with a body-less GET. ProgramTimeCallback keeps every
     * scheduling argument until the answer arrives, so scheduling waits for the device's reply.
     */
    final void scheduleRecording(long startTime, long endTime, String channelName,
                                 String programTitle, String ccid, ProgramInfo programInfo) {
        new StringBuilder("scheduleRecording()==> CCID: ").append(ccid).append(" ").append(programTitle);
        AppDevice device = AppEngine.getInstance().selectedDevice;

        TimestampRequest2 request = new TimestampRequest2(device,
                new ProgramTimeCallback(this, startTime,
                        endTime, channelName, programTitle, ccid,
                        programInfo));
        request.requestInfo.body = null;
        request.requestInfo.method = HttpMethod.GET;
        request.requestInfo.sendResponse = true;
        request.submitRequest();

    }

    /**
     * Hands the recording to the engine's scheduler with this fragment's padding. Nothing is
     * scheduled without an engine or scheduler, or when startTime or endTime is 0. For example, a
     * program from 1000 to 4600 with currentTime 1900 is recorded from 1900 to 4600.
     */
    static void scheduleRecordingAt(ChannelDetails details, long startTime, long endTime, String channelName,
                                    String programTitle, String ccid, ProgramInfo program, long currentTime) {
        AppEngine engine = details.getEngine();
        // a program already on air is recorded from the current time on
        long recordingStart = program.startTime <= currentTime && program.endTime > currentTime
                ? currentTime : startTime;
        if (engine != null) {
            RecordingScheduler scheduler = engine.recordingScheduler;
            if (scheduler != null && startTime != 0L && endTime != 0L) {
                scheduler.scheduleRecording(channelName, programTitle, ccid, "" + details.startPadding,
                        "" + details.endPadding, recordingStart, endTime, details, program, false, true);
            }
        }
    }

    /**
     * Handles the answer for a recording's program. A program is stored as currentProgram,
     * RECORDING mode is entered if a recording is held, and the first page is selected. A null
     * answer hides the loader and shows the error state.
     */
    static void setCurrentProgramResponse(ChannelDetails details, ProgramInfo program) {
        new StringBuilder("setCurrentProgramResponse()==> ").append(program);
        if (program != null) {
            details.currentProgram = program;
            if (details.loadingView != null) {
                details.loadingView.setVisibility(View.GONE);
            }
            if (details.programList != null) {
                details.programList.setVisibility(View.VISIBLE);
            }
            if (details.selectedRecording != null) {
                details.mode = ChannelDetailsMode.RECORDING;
            }
            details.scrollToProgram(0);
        } else {
            if (details.loadingView != null) {
                details.loadingView.setVisibility(View.GONE);
            }
            details.showErrorState();
        }
    }

    /**
     * Handles a channel's program list. It does nothing before the list view exists, and otherwise
     * it always enters DATA mode. For a non-empty list it picks the page to select; a null or
     * empty list leads to the error state instead.
     */
    static void setProgramListResponse(ChannelDetails details, List list) {
        if (details.programList != null) {
            details.programList.setVisibility(View.VISIBLE);
            details.mode = ChannelDetailsMode.DATA;
            if (list != null && list.size() > 0) {
                details.programs = list;
                int index;
                boolean found = false;
                if (details.selectedProgramId < 0) {
                    // without a selection, the program on air is shown
                    for (index = 0; index < list.size() - 1; index++) {
                        ProgramInfo program = (ProgramInfo) list.get(index);
                        if (program.startTime < System.currentTimeMillis() / 1000L
                                && program.endTime > System.currentTimeMillis() / 1000L) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    int selectedId = details.selectedProgramId;
                    // Linear search by id, where index equal to the size means no match. For
                    // example, ids [10, 11, 12] with 11 selected give index 1, and 99 gives index
                    // 3, which is not found.
                    for (index = 0; index < list.size() && ((ProgramInfo) list.get(index)).programId != selectedId; index++) {
                    }
                    found = index < list.size();
                }
                // In DATA mode, which is always the case here, the list moves to the page found.
                if (found) {
                    if (details.mode == ChannelDetailsMode.DATA) {
                        details.scrollToProgram(index);
                    } else {
                        details.currentProgram = (ProgramInfo) list.get(index);
                        details.scrollToProgram(0);
                    }
                } else {
                    details.scrollToProgram(0);
                }
                if (details.loadingView != null) {
                    details.loadingView.setVisibility(View.GONE);
                }
            } else {
                // showErrorState sets ERROR mode over the DATA mode set above.
                details.showErrorState();
                details.loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for helper classes to switch the record handle into its scheduled or running
     * look.
     */
    static void showRecordingState(ChannelDetails details, boolean isScheduled) {
        details.setRecordButtonState(isScheduled);
    }

    /**
     * Handles the scheduler's answer. The loader is hidden and the progress bar refreshed so new
     * recording intervals show. The buttons change only if the answer is for the selected program.
     */
    static void setRecordingScheduleResponse(ChannelDetails details, boolean isHardDiskFailure,
                                             boolean isSuccess, ProgramInfo program) {
        details.loadingView.setVisibility(View.GONE);
        new StringBuilder("setRecordingScheduleResponse()==>isHardDiskFailure: ").append(isHardDiskFailure)
                .append(", isSuccess: ").append(isSuccess);
        details.updateProgressBar();
        if (details.selectedProgram != null && details.selectedProgram.equals(program)) {
            long currentTime = System.currentTimeMillis() / 1000L;
            // Here the start second counts as on air (>=), unlike onItemSelected's strict test.
            boolean isOnAir = currentTime >= program.startTime && currentTime < program.endTime;
            // A success for a future program shows "record on". A success for a program on air
            // shows "recording", unless the hard disk failed, which is announced and resets the
            // button. A failure is announced and resets the button. The disk flag is ignored for
            // future programs.
            if (isSuccess && !isOnAir) {
                details.setRecordButtonState(true);
            } else if (isSuccess) {
                if (isHardDiskFailure) {
                    EventBus.post(EventType.HARD_DISK_NOT_CONNECTED, details.selectedProgram.title);
                    details.resetRecordButton();
                } else {
                    details.setRecordButtonState(false);
                }
            } else {
                EventBus.post(EventType.SCHEDULE_RECORDING_FAILED, details.selectedProgram.title);
                details.resetRecordButton();
            }
        }
    }

    /**
     * Adds a reminder for the selected program. The delay in seconds is the time to start minus
     * the lead time. For example, 1800 s with spinner position 2 (10 minutes) gives 1200. The
     * value is not limited: 600 s with a 30-minute lead gives -1200. Position -1 or 0 means a lead
     * of 0 minutes.
     */
    static void scheduleReminder(ChannelDetails details, int secondsToStart) {
        int minutesBefore = 0;
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1L);
        // reminder lead time in minutes for the chosen spinner entry (0, 5, 10, ... 30 minutes)
        if (details.reminderOffsetIndex > 0) {
            if (details.reminderOffsetIndex == 1) {
                minutesBefore = 5;
            } else if (details.reminderOffsetIndex == 2) {
                minutesBefore = 10;
            } else if (details.reminderOffsetIndex == 3) {
                minutesBefore = 15;
            } else {
                minutesBefore = details.reminderOffsetIndex * 5;
            }
        }
        int delay = secondsToStart - minutesBefore * 60;
        // Added without a duplicate check; onClick opens the dialog only for programs not yet in
        // the list.
        details.reminderPrograms.add(details.selectedProgram);
        details.remindButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wa_ic_remind_on, 0, 0, 0);
        details.remindButton.setText(R.string.watch_action_remind_on);
        AppEngine engine = details.getEngine();
        if (engine != null) {
            // The channel name for the reminder is looked up by the program's scid through the
            // device's TV data manager. The reminder itself is set only when the activity is the
            // launcher.
            Channel2 channel = ((TvDataManager) engine.selectedDevice.getCapability(ServiceType.TV_DATA_MANAGER))
                    .findChannelById(details.selectedProgram.scid);
            FragmentActivity activity = details.getActivity();
            if (activity instanceof JeevesLauncherActivity) {
                DeviceUtils.setReminder(delay, details.selectedProgram.programId, details.selectedProgram.scid,
                        (JeevesLauncherActivity) activity, minutesBefore, details.selectedProgram.title,
                        channel.getName());
            }
        }
    }

    /**
     * Drops the program list and returns null for the caller to use.
     */
    static List clearPrograms(ChannelDetails details) {
        details.programs = null;
        return null;
    }

    /**
     * Channel-level EPG and program-info callbacks are accepted and ignored; this screen reacts
     * only to program insertion, removal and section changes.
     */
    @Override
    public final void onChannelRemoved(Channel2 channel) {
    }

    @Override
    public final void onChannelAdded(Channel2 channel) {
    }

    @Override
    public final void onChannelChanged(Channel2 channel) {
    }

    @Override
    public final void onChannelError(Channel2 channel) {
    }

    @Override
    public final void onProgramInfo(String channelId, ProgramInfo program) {
    }

    @Override
    public final void onProgramInfoChanged(String channelId, ProgramInfo program) {
    }

    @Override
    public final void onChannelsLoaded(List programs) {
    }

    /**
     * Receives the stored reminders requested by fetchList. An empty or null result changes
     * nothing. Otherwise the EPG manager takes the list, and the field is re-read from the manager
     * so both keep sharing one list.
     */
    @Override
    public final void onList(List reminderProgs) {
        if (reminderProgs != null && reminderProgs.size() > 0
                && epgManager != null) {
            epgManager.onList(reminderProgs);
            new StringBuilder("onGetReminderProgramDataDetailed: program size is ").append(reminderProgs);
            reminderPrograms = epgManager.reminderPrograms;
        }
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public final boolean hasActionBar() {
        return true;
    }

    /**
     * Updates the screen with a recording's details. selectedRecording is replaced before any
     * check, so even a call for another program changes it. The rest runs only when the program id
     * matches the selected one and a recording is given.
     */
    @Override
    public final void onAdItemInfo(ProgramInfo programInfo, Recording recordingInfo) {
        selectedRecording = recordingInfo;
        // The id is turned into text and parsed back, which amounts to comparing the two ints.
        String info = Integer.toString(programInfo.programId);
        if (info != null
                && Integer.parseInt(info.trim()) == ((Integer) selectedProgramId)
                .intValue() && recordingInfo != null) {
            String errorMsg = recordingInfo.recordingType;
            // Failed recordings and recordings deleted by the user are ignored, with
            // case-insensitive matching.
            if (!TextUtils.isEmpty(errorMsg)
                    && (errorMsg.equalsIgnoreCase("recording_failed") || errorMsg
                    .equalsIgnoreCase("recording_user_deleted"))) {
                return;
            }
            long startTime = recordingInfo.startTime;
            final long endTime = recordingInfo.endTime;
            final long currentTime = System.currentTimeMillis() / 1000;
            // The progress update is posted to the view's queue with the recording's times and
            // now; nothing is posted once the view is gone.
            if (getView() != null) {
                getView().post(
                        new ProgramProgressUpdater(this, currentTime,
                                startTime, endTime, programInfo));
            }

        }
    }

    @Override
    public final void onAdItem(Recording recording, ProgramInfo program) {
    }

    /**
     * Hides the loader, and if the failed unschedule belongs to the selected program, replays
     * onAdItemInfo so the recording's state is shown again.
     */
    @Override
    public final void onUnscheduleFailed(Recording recording) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (selectedProgram != null && selectedProgram.programId == recording.programId) {
            onAdItemInfo(selectedProgram, recording);
        }
    }

    /**
     * Connects the fragment to the engine. mode, selectedChannel or selectedRecording must already
     * be set, because they choose which request is sent here. It also prepares the reminder list,
     * the logo, the channel dropdown, the blur and the panel width.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppEngine engine = getEngine();
        if (engine != null) {
            epgManager = engine.epgManager;
            recordingScheduler = engine.recordingScheduler;
            if (epgManager != null) {
                reminderPrograms = engine.epgManager.reminderPrograms;
                new StringBuilder("onActivityCreated()==> mRemindProg: ").append(reminderPrograms.size());

                // An empty local list triggers a fetch whose result reaches onList; otherwise
                // reminders that already started are pruned.
                if (reminderPrograms.size() <= 0) {
                    engine.mainManager.fetchList(this);
                } else {
                    removeExpiredReminders();
                }
                // Registered before the request below, so its answers reach this fragment.
                epgManager.listener = this;
                if (mode == ChannelDetailsMode.DATA) {
                    epgManager.requestProgramInsertion(selectedChannel);
                } else {
                    // Any mode other than DATA, including null, asks about the selected recording
                    // instead of a channel.
                    tvDataManager = (TvDataManager) engine.selectedDevice
                            .getCapability(ServiceType.TV_DATA_MANAGER);
                    if(tvDataManager != null ) {
                        tvDataManager.requestProgramInfo(selectedRecording);
                    }
                }
            }

            updateChannelLogo();
            updateChannelList();

            if (getActivity() != null) {
                // A RuntimeException while creating the blur is caught and leaves the blur unset,
                // and the screen goes on without it.
                try {
                    blurEffect = new BitmapBlur(getActivity());
                } catch (RuntimeException ex) {
                    blurEffect = null;
                }
                // The panel is stretched to the full screen width.
                fullContainer.getLayoutParams().width = AppUtils
                        .getScreenWidth((Context) getActivity());
            }
        }
    }

    @Override
    public final void onDone() {
    }

    /**
     * Removes reminders whose start time has passed, both from the list and through the main
     * manager. With no engine, nothing is removed.
     */
    private void removeExpiredReminders() {
        for (int i = 0; i < reminderPrograms.size(); i++) {
            final ProgramInfo programInfo = (ProgramInfo) reminderPrograms
                    .get(i);

            final long programStart = programInfo.startTime;
            final long now = System.currentTimeMillis() / 1000;

            AppEngine engine = getEngine();
            if (now > programStart && engine != null) {
                reminderPrograms.remove(i);
                // Steps back after a removal so the element shifted into this slot is checked too.
                // For example, with [expired A, B], A is removed at 0, i becomes -1 and then 0,
                // and B is checked.
                i--;
                engine.mainManager.deleteReminder(programInfo);
            }
        }

    }



    /**
     * Inflates the layout and binds the views. The fragment becomes the list's item listener and
     * the click listener of all five action buttons. The record buttons get their initial state,
     * and the adapter is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                   Bundle savedInstanceState) {

        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.program_details, container, false);
        programList = (HorizontalListView) view.findViewById(R.id.list);
        programList.setOnItemSelectedListener(this);
        timingView = (TextView) view.findViewById(R.id.wa_timing);
        titleContainer = view.findViewById(R.id.title);
        titleView = (TextView) view.findViewById(R.id.wa_title);
        channelNameView = (TextView) view
                .findViewById(R.id.cc_channel_name);
        channelLogoView = (ImageView) view
                .findViewById(R.id.cc_channellogo);
        airedOnView = (TextView) view.findViewById(R.id.wa_aired_on);
        progressBar = (RecordingIndicator) view
                .findViewById(R.id.cd_progressBar);
        fullContainer = (RelativeLayout) view
                .findViewById(R.id.wa_full_container);
        remindButton = (Button) view.findViewById(R.id.wa_remind);
        recordButton = (Button) view.findViewById(R.id.wa_record);
        recordHandleButton = (Button) view
                .findViewById(R.id.wa_record_handle);
        deleteButton = (Button) view.findViewById(R.id.wa_record_delete);
        shareButton = (ImageView) view.findViewById(R.id.wa_share);
        blurImageView = (ImageView) view
                .findViewById(R.id.blurr_image_view);

        recordButton.setOnClickListener(this);
        remindButton.setOnClickListener(this);
        recordHandleButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // All action buttons are bound before this, because updateRecordButton may hide the record
        // and share buttons.
        resetRecordButton();
        showRecordButton();
        showShareButton();
        adapter = new ChannelDetailsAdapter(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            JeevesLauncherActivity launcherActivity = ((JeevesLauncherActivity) activity);
            topBar = launcherActivity.topBar;
            // Channel picks in the top bar arrive in onIndexChanged.
            topBar.setItemChangedListener(this);
        }
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        programList.setAdapter(adapter);
        moreButtonHeight = getResources().getDimensionPixelSize(R.dimen.cc_more_button_height);
        return view;
    }

    private void updateChannelLogo() {
        // Skipped once detached. It also refreshes tvDataManager from the selected device, which
        // it dereferences without a check.
        if (!isDetached()) {
            tvDataManager = (TvDataManager) getEngine().selectedDevice
                    .getCapability(ServiceType.TV_DATA_MANAGER);
            if (selectedChannel != null && channelNameView != null) {
                channelNameView.setText(String.valueOf(selectedChannel.getPresetNumber()));
            }

            // Without a channel list id, the current channel table's id is used.
            if (channelId == null && tvDataManager != null) {
                channelId = tvDataManager.channelManager.getCurrentChannelTableItem().config.id;
            }

            if (tvDataManager != null && selectedChannel != null
                    && channelId != null) {
                // Size resources are passed as ids, and the TV data manager resolves them.
                Bitmap bmap = tvDataManager.getChannelLogo(
                        selectedChannel, channelId, R.dimen.cc_logobar_logo_width, R.dimen.cc_logobar_logo_height);
                AppUtils.setImageBitmap(channelLogoView, bmap);
            }
        }
    }

    /**
     * Drops view references when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        programList = null;
        timingView = null;
        titleView = null;
        channelNameView = null;
        channelLogoView = null;
        progressBar = null;
        adapter = null;
        topBar = null;
        loadingView = null;
        super.onDestroy();
    }

    /**
     * Stops everything that could call back into this fragment. Pending channel requests are
     * cancelled and all handler messages removed, including the refresh loop. The fragment is
     * unregistered as the EPG listener, and the managers and the recording are cleared.
     */
    @Override
    public void onDetach() {
        if (selectedChannel != null) {
            selectedChannel.cancelRequests(true);
        }
        if (handler != null) {
            handler.removeMessages(PROGRESS_BAR_UPDATE_MSG);
            // A null token removes every pending callback and message, not only the refresh.
            handler.removeCallbacksAndMessages(null);
        }
        if (epgManager != null) {
            epgManager.listener = null;
            epgManager = null;
        }
        tvDataManager = null;
        recordingScheduler = null;

        if (selectedRecording != null) {
            selectedRecording = null;
        }

        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBus.register(handler, RECORDING_EVENTS);
        // Re-fetches stored reminders when the local list already has entries; reminderPrograms
        // must be set by onActivityCreated before this runs.
        if (!reminderPrograms.isEmpty()) {
            AppEngine engine = getEngine();
            if (engine != null && engine.mainManager != null) {
                engine.mainManager.fetchList(this);
            }
        }
    }

    @Override
    public void onStop() {
        // Also clears the launcher's showingDetails flag for this screen.
        EventBus.unregister(handler, RECORDING_EVENTS);
        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            ((JeevesLauncherActivity) activity).showingDetails = false;
        }
        super.onStop();
    }

    /**
     * Refresh ticks go straight to updateProgressBar; every other message is decoded as an
     * EventType. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == PROGRESS_BAR_UPDATE_MSG) {
            updateProgressBar();
            return false;
        }
        EventType evt = EventType.fromValue(msg.what);
        ConflictInfo conflict;
        switch (evt) {
            case RECORDING_LIST_REFETCH:
                updateProgressBar();
                break;
            case RECORDINGS_CONFLICTED:
                // A conflict payload opens the conflict dialog on the launcher activity; any other
                // payload is ignored.
                if (msg.obj instanceof ConflictInfo) {
                    conflict = (ConflictInfo) msg.obj;
                    FragmentActivity activity = getActivity();
                    if (activity instanceof JeevesLauncherActivity) {
                        RecordingConflictDialog.showConflictDialog(
                                (JeevesLauncherActivity) activity,
                                conflict);
                    }
                }
                break;
            // The TV's power state decides whether recording is possible, so the record handle is
            // re-evaluated.
            case TVC_POWER_STATE_CHANGED:
                updateRecordButton(true);
                break;
            case CONFLICT_RESOLUTION_CANCELLED:
                // The payload must be the Integer id of the program whose conflict resolution was
                // cancelled.
                if (msg.obj == null || !(msg.obj instanceof Integer)) {
                    return false;
                }

                int programId = (Integer) msg.obj;
                if (programList != null && getActivity() != null) {
                    // Only the page currently shown is compared; a match hides the loader and
                    // returns the handle to NONE.
                    int indexForSelectedItem = programList.getCurrentIndex();
                    ProgramInfo progInList;
                    if (adapter != null) {
                        progInList = (ProgramInfo) adapter.getItem(indexForSelectedItem);
                        if (progInList.programId == programId) {
                            loadingView.setVisibility(View.GONE);
                            resetRecordButton();
                        }
                    }
                }
                break;
            // A recording that failed after a successful start resets the handle if it belongs to
            // the selected program.
            case RECORDING_FAILED_POST_REC_SUCCESS:
                if (msg.obj instanceof Recording) {
                    Recording recording = (Recording) msg.obj;
                    if (selectedProgram != null && selectedProgram.programId == recording.programId) {
                        resetRecordButton();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * May arrive off the UI thread. A given recording replaces selectedRecording at once, and the
     * UI update is posted to the UI thread.
     */
    @Override
    public final void onScheduleResult(ProgramInfo program,
                                           boolean adMode, boolean isScheduled, Recording recordingInfo) {
        new StringBuilder("onRecordingScheduled()==>  ").append(recordingInfo);
        if (recordingInfo != null) {
            selectedRecording = recordingInfo;
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ProgramDisplayRunnable(this,
                    isScheduled, adMode, program));
        }
    }

    /**
     * Every tap is counted for analytics; actions run only when hosted by the launcher activity.
     */
    @Override
    public void onClick(View v) {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "Channel Details", -1);
        FragmentActivity activity = getActivity();

        if (activity instanceof JeevesLauncherActivity) {
            // The label decides the action: with a recording and the Play label, the recording is
            // opened; otherwise the selected channel is launched on the TV.
            if (v.getId() == R.id.wa_record) {
                if (selectedRecording != null
                        && recordButton.getText().toString()
                        .equalsIgnoreCase(getString(R.string.watch_action_play))) {
                    ((JeevesLauncherActivity) activity).showRecording(recordingIndex);

                } else {
                    if (selectedChannel != null) {
                        ((JeevesLauncherActivity) activity)
                                .launchRemoteTadChannel(channelId,
                                        selectedChannel);

                    }

                }
            } else if (v.getId() == R.id.wa_remind) {
                // A program without a reminder shows the prebuilt dialog, if one exists. An
                // existing reminder is deleted through the main manager and from the local list.
                // The label and the scheduled reminder are reset only when
                // BOOL_REMAINDERS_SUPPORTED is set.
                if (reminderPrograms.contains(selectedProgram) != true) {
                    if (reminderDialog != null) {
                        reminderDialog.show();
                    }
                } else {
                    getEngine().mainManager.deleteReminder(selectedProgram);
                    reminderPrograms.remove(selectedProgram);
                    if (Preferences.getBoolean(
                            SettingKey.BOOL_REMAINDERS_SUPPORTED)) {
                        remindButton
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.wa_ic_remind_me, 0, 0,
                                        0);
                        remindButton
                                .setText(R.string.watch_action_remind_me);
                        DeviceUtils.cancelReminder(selectedProgram.programId);
                    }
                }
            } else if (v.getId() == R.id.wa_record_handle) {
                // Nothing happens without a scheduler; otherwise recordingStatus picks the action.
                if (recordingScheduler != null) {
                    switch (recordingStatus) {
                        // Stopping a running recording: the handle resets first, then the
                        // recording is marked user-stopped and sent back to the scheduler;
                        // selectedRecording must be set in this state.
                        case ONGOING:
                            resetRecordButton();
                            selectedRecording.recordingType = "recording_user_stopped";
                            recordingScheduler.updateRecording(selectedRecording, this);
                            break;
                        case NONE:
                            // Ignored while a request is loading, with no program selected, or
                            // with no activity.
                            if (loadingView.getVisibility() == View.VISIBLE
                                    || selectedProgram == null || getActivity() == null) {
                                return;
                            }
                            // Builds the padding dialog, with two spinners offering 0 to 30
                            // minutes and the program's title and times. The spinner listeners get
                            // their spinner and clip image, and the record button's listener gets
                            // the dialog.
                            final Dialog recordPopup = new Dialog(getActivity());
                            recordPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            recordPopup.setContentView(R.layout.recording_padding);

                            final ImageView clipLeft = (ImageView) recordPopup
                                    .findViewById(R.id.clip_left);
                            final ImageView clipRight = (ImageView) recordPopup
                                    .findViewById(R.id.clip_right);
                            TextView recProgramTitle = (TextView) recordPopup
                                    .findViewById(R.id.rec_program_title);
                            TextView recProgramStartTime = (TextView) recordPopup
                                    .findViewById(R.id.rec_program_start_time);
                            TextView recProgramEndTime = (TextView) recordPopup
                                    .findViewById(R.id.rec_program_end_time);
                            Button recordBtn = (Button) recordPopup
                                    .findViewById(R.id.record_btn);
                            String min = getResources().getString(R.string.rec_minutes);
                            String[] temp = {"0 " + min, "5 " + min, "10 " + min,
                                    "15 " + min, "20 " + min, "25 " + min,
                                    "30 " + min};

                            StringListAdapter adapter1 = new StringListAdapter(
                                    getActivity(), Arrays.asList(temp));
                            StringListAdapter adapter2 = new StringListAdapter(
                                    getActivity(), Arrays.asList(temp));
                            Spinner spinner1 = (Spinner) recordPopup
                                    .findViewById(R.id.spinner1);
                            Spinner spinner2 = (Spinner) recordPopup
                                    .findViewById(R.id.spinner2);

                            recProgramTitle.setText(selectedProgram.title);
                            recProgramStartTime.setText(AppUtils.formatDate(selectedProgram.startTime * 1000L,
                                    "hh:mm aa"));
                            recProgramEndTime.setText(AppUtils.formatDate(selectedProgram.endTime * 1000L,
                                    "hh:mm aa"));

                            // The dialog is shown before the spinners get their adapters and
                            // listeners.
                            recordPopup.show();
                            recordPopup.setCanceledOnTouchOutside(true);

                            spinner1.setAdapter(adapter1);
                            spinner2.setAdapter(adapter2);

                            spinner1.setSelection(0);
                            spinner2.setSelection(0);
                            spinner1.setOnItemSelectedListener(new DurationSpinnerListener(
                                    this, spinner1, clipLeft));
                            spinner2.setOnItemSelectedListener(new OffsetSpinnerListener(this, spinner2, clipRight));

                            recordBtn.setOnClickListener(new ProgramActionClickListener(this, recordPopup));
                            break;
                        // Cancelling a scheduled recording: the handle resets first, then the
                        // unschedule request is sent.
                        case SCHEDULED:
                            resetRecordButton();
                            recordingScheduler.unscheduleRecording(selectedRecording, this);
                            break;
                        default:
                            break;
                    }

                }
            } else if (v.getId() == R.id.wa_record_delete) {
                // The delete dialog's OK button gets CancelRecordingClickListener and its cancel
                // button closes it; both get this dialog.
                final Dialog deletePopup = new Dialog(getActivity());
                deletePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                deletePopup.setContentView(R.layout.recordings_delete_dialog);
                deletePopup.setTitle("");
                Button ok = (Button) deletePopup
                        .findViewById(R.id.rec_delete_ok);
                Button cancel = (Button) deletePopup
                        .findViewById(R.id.rec_delete_cancel);

                ok.setOnClickListener(new CancelRecordingClickListener(this, deletePopup));
                cancel.setOnClickListener(new DismissDialogClickListener(this,
                        deletePopup));

                deletePopup.show();
            } else if (v.getId() == R.id.wa_share) {
                // The message depends on what is shown. A channel without a recording uses the
                // program's title, subtitle and channel name (falling back to the ccid), or only
                // the channel when no program is selected. A recording uses its title, falling
                // back to the program's or its own title field. Otherwise the channel template is
                // filled with an empty string.
                String shareMsg = "";
                if (selectedChannel != null && selectedRecording == null) {
                    if (selectedProgram != null) {
                        shareMsg = String
                                .format(getResources().getString
                                                (R.string
                                                        .share_default_channel),
                                        selectedProgram.title != null ? selectedProgram.title : "",
                                        selectedProgram.subtitle != null ? selectedProgram.subtitle : "",
                                        selectedChannel.getName() != null ? selectedChannel
                                                .getName() : selectedChannel.getCcid());

                    } else {
                        shareMsg = String
                                .format(getResources().getString(
                                                R.string
                                                        .share_default_channel1),
                                        selectedChannel.getName() != null ? selectedChannel
                                                .getName() : selectedChannel.getCcid());
                    }

                } else if (selectedRecording != null) {
                    if (selectedProgram != null) {
                        shareMsg = String
                                .format(getResources().getString
                                                (R.string
                                                        .share_default_recording),
                                        selectedRecording.getTitle() != null ?
                                                selectedRecording.getTitle()
                                                : selectedProgram.title);
                    } else {
                        shareMsg = String
                                .format(getResources()
                                                .getString(
                                                        R.string
                                                                .share_default_recording1),
                                        selectedRecording.getTitle() != null ?
                                                selectedRecording.getTitle() :
                                                selectedRecording.title);
                    }

                } else {
                    shareMsg = String
                            .format(getResources().getString(
                                            R.string
                                                    .share_default_channel1),
                                    "");
                }

                if (selectedProgram != null) {
                    new StringBuilder().append(selectedProgram.title).append("seriesnum").append(selectedProgram.seriesNumber).append("ser").append(selectedProgram.series).append("sss").append(selectedProgram.subtitle);
                }
                if (selectedRecording != null) {
                    new StringBuilder("Recording   ").append(selectedRecording.title).append("   ").append(selectedRecording.getTitle()).append("   ").append(selectedRecording.channelId);
                }
                if (selectedChannel != null) {
                    new StringBuilder("channelCCID :").append(selectedChannel.getCcid()).append(selectedChannel.getName());
                    String.format(getResources().getString(
                            R.string.share_default_channel1), selectedChannel.getName());
                    String.format(getResources().getString(
                            R.string.share_default_channel1), selectedChannel.getName());
                }
                ((JeevesLauncherActivity) activity)
                        .shareText(shareMsg);
            }
        }
    }

}
