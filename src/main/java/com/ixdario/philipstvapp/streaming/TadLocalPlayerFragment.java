/*
 * Runs the local playback screen for live channels or recordings: it builds the view, picks a
 * player, and keeps the overlay controls, a progress bar and the panel layout in step with what
 * the scroll view plays. One Handler carries both the bus events listed in playerEvents and the
 * fragment's own delayed messages 1000, 2000 and 3000, so progress ticks, progress redraws and
 * auto-hide share one queue and are cancelled by removing those codes. The mode is chosen from the
 * scroll view's adapter type: a TadChannelProvider means recording mode with elapsed-position
 * progress, a ChannelDataSource means channel mode with EPG-program progress. onAttach creates the
 * handler and reads dimensions, onCreateView finds the views, and onActivityCreated wires
 * listeners and arguments; later methods assume those steps have run.
 */
package com.ixdario.philipstvapp.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.PlayerCompat;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.MediaItem;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DetailListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.EnabledListener;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.IndexChangeListener;
import com.ixdario.philipstvapp.tvdata.Service2;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.ChannelEventListener;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.base.BasePlayerFragment;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ContextualControlLayout;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.PlayerViewAnimationLayout;
import com.ixdario.philipstvapp.widgets.PanelVisibilityCallback;
import com.ixdario.philipstvapp.widgets.Refreshable2;

/**
 * The fragment is its own Handler.Callback, click listener, overlay data provider and
 * playback/status listener, so the scroll view, the contextual control and the animation layout
 * all call back into this one object and share its fields.
 */
public class TadLocalPlayerFragment extends BasePlayerFragment
        implements Handler.Callback, View.OnClickListener, DetailListener, IndexListener,
        IndexChangeListener, OverlayDataProvider, PlaybackCallbacks, StatusListener2, PanelVisibilityCallback, Refreshable2 {

    /**
     * Bus events delivered to the handler; registered in onAttach and unregistered in onDetach
     * with this same array, so a type added here is handled only if handleMessage also has a case
     * for it.
     */
    private static final EventType[] playerEvents = {
            EventType.TVC_CONTEXT_CHANGED,
            EventType.TAD_PLAY_POSITION_CHANGED,
            EventType.TAD_RESET_SEEK,
            EventType.TAD_STREAMING_ITEM_UPDATED,
            EventType.SYSTEM_VOLUME_DOWN,
            EventType.SYSTEM_VOLUME_UP,
            EventType.CURRENT_PROGRAMS_UPDATED
    };
    public static final String logTag = TadLocalPlayerFragment.class.getSimpleName();

    /**
     * Overlay set for a full device showing channels with recording available; it is the only set
     * that has both RECORD and STOP.
     */
    private static final OverlayType[] fullControls = {
            OverlayType.VOLUME,
            OverlayType.MUTE,
            OverlayType.CHANNEL,
            OverlayType.RECORD,
            OverlayType.PAUSE,
            OverlayType.PLAY,
            OverlayType.POWER,
            OverlayType.STOP,
            OverlayType.SHARE
    };

    /**
     * Same as fullControls minus RECORD, used when the recording setting or the device's recording
     * feature is off.
     */
    private static final OverlayType[] noRecordControls = {
            OverlayType.VOLUME,
            OverlayType.MUTE,
            OverlayType.CHANNEL,
            OverlayType.PAUSE,
            OverlayType.PLAY,
            OverlayType.POWER,
            OverlayType.STOP,
            OverlayType.SHARE
    };

    /**
     * Set for a device whose stored type is 1; it drops PAUSE, PLAY and STOP, so setPlaybackState
     * cannot be reached from the overlay in that case.
     */
    private static final OverlayType[] compactControls = {
            OverlayType.VOLUME,
            OverlayType.MUTE,
            OverlayType.CHANNEL,
            OverlayType.RECORD,
            OverlayType.POWER,
            OverlayType.SHARE
    };

    /**
     * Set used while browsing recordings: RECORDINGITEM takes the place of CHANNEL, and neither
     * RECORD nor STOP is offered.
     */
    private static final OverlayType[] recordingItemControls = {
            OverlayType.VOLUME,
            OverlayType.MUTE,
            OverlayType.RECORDINGITEM,
            OverlayType.PAUSE,
            OverlayType.PLAY,
            OverlayType.POWER,
            OverlayType.SHARE
    };

    /**
     * EPG program of the playing channel, set by updateCurrentProgram; it is not cleared when a
     * later lookup finds nothing, so the share text can still use the previous program.
     */
    private ProgramInfo currentProgram;

    /**
     * Elapsed position of a recording in the progress bar's units; set from
     * TAD_PLAY_POSITION_CHANGED and advanced by seekStepSeconds on each 2000 redraw.
     */
    int playPosition;
    private int controlOverlayMargin;
    private int controlHeight;
    private int topBarHeight;
    private int thumbOffset;
    public TadPlaybackScrollView scrollView;
    private int currentVolume;
    private PlayerViewAnimationLayout animationLayout;
    private Button dockButton;
    private ContextualControl contextualControl;
    private ContextualControlLayout controlLayout;
    private boolean isPaused;
    private LinearLayout progressContainer;
    /**
     * Position step and redraw interval in seconds for recordings; recomputed as duration / 60
     * with a floor of 1, so the bar moves in about sixty steps per recording.
     */
    private int seekStepSeconds = 1;
    public JeevesLauncherActivity launcherActivity = null;
    private boolean docked = false;
    private LinearLayout progressBarLayout = null;
    Handler handler = null;
    private ImageButton backButton = null;
    private TextView pushButton = null;
    /**
     * True when the scroll view shows recordings; onActivityCreated and onStatusReported reset it
     * from the adapter type, and it selects recordingItemControls and the TRACK behaviour in
     * setOption and getSummary.
     */
    public boolean recordingMode = true;
    /**
     * Index last reported by the scroll view; -1 until the first report, and passed as the value
     * of the CHANNEL item.
     */
    public int channelIndex = -1;
    private TextView startTimeText = null;
    private TextView endTimeText = null;
    PvrProgressbar progressBar = null;
    private EpgManager epgManager = null;

    /**
     * Built once with this fragment and attached to the progress bar in onActivityCreated, after
     * the bar exists.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);

    /**
     * Stops the pending recording-progress redraw so the bar does not keep advancing after
     * playback ends.
     */
    @Override
    public final void onPlaybackStopped() {
        if(handler != null) {
            handler.removeMessages(2000);
        }
    }

    /**
     * Cancels auto-hide while the panel is visible; onPanelHidden rearms it.
     */
    @Override
    public final void onPanelShown() {
        if(handler != null) {
            handler.removeMessages(3000);
        }
    }

    @Override
    public final void stop() {
        if(handler != null) {
            handler.removeMessages(3000);
        }
    }

    /**
     * Rearms auto-hide: the pending 3000 is removed first, so repeated calls push the deadline
     * back rather than queueing several refreshes; refresh runs 4000 ms after the last call.
     */
    @Override
    public final void onPanelHidden() {
        if (handler != null) {
            handler.removeMessages(3000);
            handler.sendEmptyMessageDelayed(3000, 4000L);
        }
    }

    /**
     * Release restarts the same 4 second auto-hide countdown as hiding the panel.
     */
    @Override
    public final void release() {
        onPanelHidden();
    }

    @Override
    public final void onPrepare() {
        // ignored
    }

    /**
     * Mirrors the TV's power state onto the POWER item: ON shows the item on; STANDBY,
     * NOT_AVAILABLE and any other state show it off. Nothing changes when no device or settings
     * are known.
     */
    private void updatePowerControl() {
        AppDevice device = getDeviceManager();
        if (device != null && device.settings != null) {
            PowerState state = PowerState.NOT_AVAILABLE;
            if (device.settings != null) {
                state = device.settings.powerState;
            }
            switch (state) {
                case STANDBY:
                    if (contextualControl != null) {
                        contextualControl.updateItem(OverlayType.POWER, VisibilityState.OFF.ordinal(), true);
                    }
                    break;
                case ON:
                    if (contextualControl != null) {
                        contextualControl.updateItem(OverlayType.POWER, VisibilityState.ON.ordinal(), true);
                    }
                    break;
                default:
                    if (contextualControl != null) {
                        contextualControl.updateItem(OverlayType.POWER, VisibilityState.OFF.ordinal(), true);
                    }
                    break;
            }
        }
    }

    /**
     * Two separate updates: the progress container is shown in recording mode and hidden in
     * channel mode only when no program is known (otherwise left as is); then the push button is
     * shown only if the selected channel is found and allows pushing.
     */
    private void updatePushButtonVisibility() {
        if (progressContainer != null) {
            if (scrollView != null && scrollView.getAdapter() instanceof TadChannelProvider) {
                progressContainer.setVisibility(View.VISIBLE);
            } else if (currentProgram == null) {
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }
        if(scrollView != null) {
            String type = scrollView.getChannelItemType();
            int index = scrollView.getChannelIndex();
            Channel2 channel2 = getDataManager().findChannel(type, index, false);
            // A null channel, for example when the scroll view's type and index match nothing in
            // the data manager, hides the push button.
            boolean isPlayVisible = channel2 != null && !channel2.isPushDisabled() ;
            if (isPlayVisible) {
                pushButton.setVisibility(View.VISIBLE);
            } else {
                pushButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes the media stream volume and mirrors it onto the VOLUME and MUTE items. Example with
     * a maximum of 15: a request of 16 is ignored and leaves everything as is; a request of 0 or
     * below mutes and shows 0 without touching the stream volume; a request of 7 sets the stream
     * to 7, unmutes and stores 7 in currentVolume.
     */
    private void setVolume(int newVolume) {
        AudioManager audioManager =
                (AudioManager) DeviceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Reaching zero is treated as mute; currentVolume becomes 0, so the next volume-up
            // request asks for 1.
            if (newVolume <= 0) {
                currentVolume = 0;
                AppUtils.setMuted(true);
                contextualControl.updateItem(OverlayType.VOLUME, currentVolume, false);
                contextualControl.updateItem(OverlayType.MUTE, 1, false);
            } else if (newVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) || newVolume <= 0) {
                // ignore
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                contextualControl.updateItem(OverlayType.VOLUME, newVolume, false);
                contextualControl.updateItem(OverlayType.MUTE, 0, false);
                AppUtils.setMuted(false);
                currentVolume = newVolume;
            }
        }
    }

    /**
     * Thumb changes are best effort: any exception from the bar is swallowed so a missing drawable
     * does not break the progress update.
     */
    private void setSeekThumb(Drawable thumb){
        try {
            progressBar.setThumb(thumb);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the TV, through a playback function built for the selected device, to start the given
     * channel; nothing is sent when the type or channel is null or no function is returned.
     */
    private void notifyChannelChange(String type, Channel2 channel) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (type != null && channel != null) {
            BeginListener beginFunction = DeviceFunctionFactory.createPlaybackFunction(device, this);
            if (beginFunction != null) {
                beginFunction.onBeginWith(type, channel);
            }
        }
    }

    /**
     * Applies orientation rules for the side buttons and shows the control and progress layouts in
     * portrait; afterwards margins and back button are recomputed from the docked flag, and both
     * PAUSE and PLAY are reset to active.
     */
    private void applyOrientationLayout(boolean isLandscape) {
        // In landscape on a phone the back and dock buttons are hidden; on a tablet they keep
        // their state here and the back button is decided by updateBackButton.
        if (isLandscape) {
            if (DeviceUtils.isPhone()) {
                backButton.setVisibility(View.GONE);
                dockButton.setVisibility(View.GONE);
            }
        } else {
            if (DeviceUtils.isPhone()) {
                // In portrait the buttons are only ever shown here, never hidden, so a button
                // hidden earlier stays hidden unless its condition holds.
                if (docked) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (animationLayout.isExpanded()) {
                    dockButton.setVisibility(View.VISIBLE);
                }
            }
            if (controlLayout != null) {
                controlLayout.setVisibility(View.VISIBLE);
            }
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.VISIBLE);
            }
        }

        updateLayoutMargins();
        updateBackButton(docked);
        // PAUSEとPLAYのコントロールを変更
        contextualControl.setItemActive(OverlayType.PAUSE, true);
        contextualControl.setItemActive(OverlayType.PLAY, true);
    }

    /**
     * Rebuilds the overlay with the given item set and then restores its values: VOLUME range from
     * the minimum to the stream maximum (-1 if no AudioManager), the current volume, RECORD off
     * and CHANNEL at channelIndex. RECORD is always reset to off, so updateRecordingState must run
     * afterwards to show an active recording.
     */
    private void applyControls(OverlayType[] controls) {
        if (contextualControl != null) {
            contextualControl.applyData(contextualControl.getData(), this, controls);
            if (contextualControl != null) {
                contextualControl.setMinValue(OverlayType.VOLUME);
                AudioManager audioManager =
                        (AudioManager) DeviceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager != null
                        ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : -1;
                contextualControl.setItemValue(OverlayType.VOLUME, maxVolume);
            }
            // applyData replaces the items, so these values must be re-applied after it or the new
            // items would show defaults.
            contextualControl.updateItem(OverlayType.VOLUME, currentVolume, true);
            contextualControl.updateItem(OverlayType.RECORD, VisibilityState.OFF.ordinal(), true);
            contextualControl.updateItem(OverlayType.CHANNEL, channelIndex, true);
        }
    }

    /**
     * Switches between play and pause: first the PAUSE/PLAY items and isPaused, then, if the
     * scroll view exists, the actual playback. toPlay true means play; the pending 2000 redraw is
     * always cancelled because position will be re-reported.
     */
    private void setPlaybackState(boolean toPlay) {
        if (toPlay) {
            isPaused = false;
            contextualControl.setItemActive(OverlayType.PAUSE, true);
            contextualControl.setItemActive(OverlayType.PLAY, false);
        } else {
            isPaused = true;
            contextualControl.setItemActive(OverlayType.PAUSE, false);
            contextualControl.setItemActive(OverlayType.PLAY, true);
        }
        // Uses handler without a null check, so this path expects to run between onAttach and
        // onDetach.
        if (scrollView != null) {
            handler.removeMessages(2000);
            if (toPlay)
            {
                // Playback is released before restarting so the next play request starts from a
                // fresh player state.
                scrollView.release();
                if (scrollView.device != null) {
                    ItemListSelection selection = scrollView.device.tadState;
                    // The URL prefix comes from the device's selected list id, or an empty prefix
                    // when the device has no TAD selection.
                    String urlPrefix = selection != null ? selection.selectedListId : "";
                    scrollView.playbackController.setPlayUrlPrefix(urlPrefix);
                }
                // A scroll view paused by pausePlayback resumes its current channel; otherwise the
                // selected adapter item is played.
                if (scrollView.paused) {
                    scrollView.playCurrentChannel(true);
                } else {
                    String type = scrollView.channelAdapter.channelType;
                    int selectedIndex = scrollView.channelAdapter.selectedPosition;
                    MediaItem item = (MediaItem) scrollView.channelAdapter.getItem(selectedIndex);
                    MediaItem current = scrollView.playingItem;
                    // If the selected item is the one already playing in an active player it is
                    // replayed with a null URL; otherwise the list scrolls to it and plays it from
                    // scratch.
                    if (current != null && scrollView.playbackController.isPlayerActive() && current.equals(item)) {
                        scrollView.playItemWithUrl(item, null);
                    } else {
                        scrollView.setPositionOnLayout(selectedIndex);
                        scrollView.playItem(item);
                        scrollView.channelAdapter.notifyDataSetChanged();
                        // The status callback is fired only when nothing was playing before, so
                        // entering the screen reports the first item once.
                        if (scrollView.pageChangeListener2 != null && current == null) {
                            scrollView.pageChangeListener2.onStatusReported(selectedIndex, type, true);
                        }
                    }
                }
                scrollView.paused = false;
            } else {
                // Pausing stops the local player and also releases the TV display.
                scrollView.pausePlayback();
                //Pause送信も行う
                scrollView.playbackController.releaseDisplay();
            }
        }
    }

    /**
     * Decides the back button from orientation and device class: landscape tablet shows it exactly
     * when hasScrollBar is true, landscape phone always hides it, portrait tablet leaves it
     * unchanged, portrait phone shows it exactly when hasScrollBar is true. Callers pass the
     * docked flag as hasScrollBar.
     */
    private void updateBackButton(boolean hasScrollBar) {
        if (backButton != null) {
            boolean isLandscape = isLandscape();
            if (isLandscape) {
                if (!DeviceUtils.isPhone()) {
                    if (hasScrollBar) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                } else {
                    backButton.setVisibility(View.GONE);
                }
            } else {
                if (!DeviceUtils.isPhone()) {
                    return;
                }
                if (hasScrollBar) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reports portrait whenever the fragment is detached (launcherActivity null), so layout code
     * run after onDetach takes the portrait branch.
     */
    private boolean isLandscape() {
        return launcherActivity != null && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    /**
     * Chooses the overlay set: type 1 devices get compactControls; otherwise recording mode gets
     * recordingItemControls, channel mode without recording support (setting off or feature
     * missing) gets noRecordControls, and the rest get fullControls.
     */
    private void updateControls() {
        final AppEngine app = AppEngine.getInstance();
        TvDevice device = app.selectedDevice.dbDevice;
        // A null database device counts as non-compact.
        boolean isCompact = device != null && device.type == 1;
        if (!isCompact) {
            if (recordingMode) {
                applyControls(recordingItemControls);
            } else if (!Preferences.getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED) || !DeviceFunctionFactory.isRecordingFeatureSupported(getDeviceManager())){
                applyControls(noRecordControls);
            } else {
                applyControls(fullControls);
            }
        } else {
            applyControls(compactControls);
        }
    }


    /**
     * Positions the scroll view around the overlay controls. The dock button's params are edited
     * in place; only the scroll view's params are set back explicitly.
     */
    private void updateLayoutMargins() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
        RelativeLayout.LayoutParams params2 =
                (RelativeLayout.LayoutParams) dockButton.getLayoutParams();

        int margin;
        // When docked the scroll view fills its parent vertically and the dock button sits below
        // the top bar.
        if (docked) {
            params.bottomMargin = 0;
            params.topMargin = 0;
            margin = topBarHeight;
            params2.topMargin = margin;
        } else {
                // Undocked, the scroll view is kept clear of the control strip plus its overlay
                // margin at the bottom and of the top bar at the top.
                margin = controlHeight + controlOverlayMargin;
                params.bottomMargin = margin;
                params.topMargin = topBarHeight;
            params2.topMargin = 0;
        }
        scrollView.setLayoutParams(params);
    }


    /**
     * Redraws the progress bar for the current mode. Channel mode shows the EPG program in minutes
     * and schedules the minute tick 1000; recording mode advances playPosition one step and
     * schedules the next 2000 redraw until the end of the recording.
     */
    private void updateProgressDisplay() {
        if (scrollView.getAdapter() instanceof ChannelDataSource) {
            if (currentProgram != null) {
                // EPG times are in seconds and are multiplied by 1000 for formatting as
                // milliseconds.
                String startTime = AppUtils.formatTime(currentProgram.startTime * 1000L);

                progressContainer.setVisibility(View.VISIBLE);
                startTimeText.setText(startTime);
                String endTime = AppUtils.formatTime(currentProgram.endTime * 1000L);
                endTimeText.setText(endTime);

                // Bar maximum is the program length in minutes, e.g. start 3600 and end 7200 give
                // 60.
                int totaltime = (int) (currentProgram.endTime - currentProgram.startTime) / 60;
                progressBar.setMax(totaltime);

                // Elapsed minutes from the wall clock; with start 3600 and now 5400 the bar is set
                // to 30 of 60. Before the start this is negative.
                int elapsedTime = (int) (((System.currentTimeMillis() / 1000) - currentProgram.startTime) / 60);

                progressBar.setProgress(elapsedTime);
                // The old tick is removed first so each redraw leaves exactly one minute tick
                // pending.
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000,60 *1000);
                // Channel mode hides the thumb with a transparent drawable since EPG progress is
                // not seekable.
                setSeekThumb(AppUtils.getDrawable(getResources(), android.R.color.transparent));
            } else {
                progressContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any adapter other than ChannelDataSource is treated as a TadChannelProvider and cast
            // to one.
            progressContainer.setVisibility(View.VISIBLE);
            int topIndex = scrollView.getFirstVisiblePosition();
            if (topIndex >= 0) {
                TadChannelProvider adapter = (TadChannelProvider) scrollView.getAdapter();
                if (adapter != null) {
                    Recording channel = (Recording) adapter.getChannelItem(null, topIndex, false);
                    if (channel != null) {
                        int duration = (int) channel.duration;
                        endTimeText.setText(AppUtils.formatDuration(duration));
                        startTimeText.setText(AppUtils.formatDuration(0));
                        // Each redraw moves the position one step ahead; with a duration of 120
                        // the step is 2, so 2000 fires every 2 seconds and adds 2 each time.
                        playPosition += seekStepSeconds;
                        handler.removeMessages(2000);
                        setSeekThumb(AppUtils.getDrawable(getResources(), R.drawable.cpb_progress_bar_play_head));
                        progressBar.setThumbOffset(thumbOffset);

                        // The redraw chain stops once the position reaches the duration; e.g. at
                        // 119 with step 2 it becomes 121, no new 2000 is sent and the position is
                        // clamped to 120.
                        if (playPosition < duration) {
                            handler.sendEmptyMessageDelayed(2000, seekStepSeconds * 1000);
                        } else {
                            playPosition = duration;
                        }
                        progressBar.setProgress(playPosition);
                    }
                }
            }
        }
    }

    /**
     * Looks up the EPG program of the playing channel in channel mode only. On a hit it stores the
     * program and posts 2000 at once so the bar is redrawn; on a miss it hides the progress
     * container and stops the minute tick.
     */
    private void updateCurrentProgram() {
        if(scrollView.getAdapter() instanceof ChannelDataSource) {
            Channel2 channel = (Channel2) scrollView.getPlayingItem();
            if (channel != null) {
                AppEngine engine = getEngine();
                if (engine != null) {
                    EpgManager epg = engine.epgManager;
                    if (epg != null) {
                        ProgramInfo info = epg.getProgram(channel);
                        if (info != null) {
                            currentProgram = info;
                            handler.sendEmptyMessage(2000);
                        } else {
                            // currentProgram is left as it was on a miss.
                            if (progressContainer != null) {
                                progressContainer.setVisibility(View.INVISIBLE);
                            }
                            handler.removeMessages(1000);
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows RECORD on while the TV reports its recording screen and off for any other known
     * screen; with no device or settings the item is not touched.
     */
    private void updateRecordingState() {
        AppDevice device = getDeviceManager();
        if (device != null && device.settings != null) {
            com.ixdario.philipstvapp.tvdata.ScreenId currentScreen = device.settings.status;
            if (currentScreen != null
                    && currentScreen == com.ixdario.philipstvapp.tvdata.ScreenId.WATCH_BC_RECORDINGSTATE) {
                if (contextualControl != null) {
                    contextualControl.updateItem(OverlayType.RECORD,
                            VisibilityState.ON.ordinal(), true);
                }
            } else {
                if (contextualControl != null) {
                    contextualControl.updateItem(OverlayType.RECORD,
                            VisibilityState.OFF.ordinal(), true);
                }
            }
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.LOCAL_PLAYER_TAD;
    }
    @Override
    public final String getLabel(OverlayType type, int index) {
        TvDataManager dataManager = getDataManager();
        String channelName = "";
        switch (type) {
            case TRACK: {
                if (dataManager != null) {
                    String channelType =
                            scrollView != null ? scrollView.getChannelItemType() : null;
                    // The adapter cast assumes scrollView is set whenever the index is
                    // non-negative.
                    if (index >= 0) {
                        ChannelPageAdapter adapter = (ChannelPageAdapter) scrollView.getAdapter();
                        channelName = adapter.getChannelName(channelType, index);
                    }
                }
                break;
            }

            case VOLUME: {
                channelName = String.valueOf(index);
                break;
            }

            default: {
                // don't care
            }
        }
        return channelName;
    }

    @Override
    public final void onStatusReported(int index, String type, boolean isEnteringTADScreen) {
        channelIndex = index;
        if (handler != null) {
            handler.removeMessages(2000);
        }
        // The program is refreshed before the progress display is rebuilt at the end, so channel
        // mode draws the new program.
        updateCurrentProgram();

        // When entering the screen the channel is only shown locally; later changes are also sent
        // to the TV.
        if (!isEnteringTADScreen) {
            TvDataManager dataManager = getDataManager();
            Channel2
                    channel2 = dataManager != null ? dataManager.findChannel(type, index, false) : null;
            notifyChannelChange(type, channel2);
        }

        updatePushButtonVisibility();
        // Recording mode: recordingItemControls are applied, RECORDINGITEM gets the index, auto
        // retry is turned on and this fragment receives media updates.
        if (scrollView.getAdapter() instanceof TadChannelProvider) {
            recordingMode = true;
            if (recordingMode) {
                applyControls(recordingItemControls);
            }
            contextualControl.updateItem(OverlayType.RECORDINGITEM, channelIndex, true);
            scrollView.setAutoRetry(true);
            scrollView.setOnMediaUpdates(this);
        } else {
            // Channel mode: controls are chosen by updateControls, CHANNEL gets the index and
            // media updates are detached.
            recordingMode = false;
            updateControls();
            contextualControl.updateItem(OverlayType.CHANNEL, channelIndex, true);
            scrollView.setOnMediaUpdates(null);

        }
        // The pause flag is cleared because a newly reported item starts playing.
        updateProgressDisplay();
        isPaused = false;
    }



    @Override
    public final void onDockingStatusChanged(com.ixdario.philipstvapp.base.DockingStatus dockingState, boolean isUserTriggered) {
        setDockingStatus(dockingState);
        if (dockingState == com.ixdario.philipstvapp.base.DockingStatus.PS_DOCKED
                && animationLayout != null) {
            animationLayout.expand();
            launcherActivity.expandRightContainer();
            ((ContextualControlLayout) getView().findViewById(R.id.control_layout)).setCCUnhide(false);
            dockButton.setVisibility(View.VISIBLE);
        }
        updatePushButtonVisibility();
    }

    @Override
    public final void setDockingStatus(com.ixdario.philipstvapp.base.DockingStatus dockingState) {
        if (getActivity() != null) {
            // PS_DOCKED clears the docked flag and hides the back button; any other state sets it
            // and shows the button.
            if (dockingState == com.ixdario.philipstvapp.base.DockingStatus.PS_DOCKED) {
                docked = false;
                if (backButton != null) {
                    backButton.setVisibility(View.GONE);
                }
            } else {
                docked = true;
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
            if (dockButton != null) {
                dockButton.setSelected(docked);
            }
            updateLayoutMargins();
            updateBackButton(docked);
        }
    }

    @Override
    public final void setValue(OverlayType type, Object tag, int index) {
        // ignore
    }

    @Override
    public final void setChecked(OverlayType type, Object tag, boolean isOn) {
        switch (type) {
            case MUTE:
                // Mute is applied only when the tapped item's tag equals the local-controls tag
                // string; taps carrying another tag are ignored.
                String name = tag.toString();
                String pref = getResources().getString(R.string.local_controls_tag);
                if(name.equals(pref)) {
                    AppUtils.setMuted(isOn);
                }
                break;

            case VOLUME:
                break;

            // STOP releases local playback and sends the STOP key to the TV.
            case STOP:
                scrollView.release();
                AppUtils.sendKey(launcherActivity, RemoteKey.STOP);
                break;

            case PAUSE:
                setPlaybackState(isOn);
                break;

            case PLAY:
                setPlaybackState(isOn);
                break;

            // isOn false while the TV is not on its recording screen sends RECORD; isOn true while
            // it is sends STOP; the other two combinations send nothing.
            case RECORD:
                scrollView.release();
                AppDevice device = getDeviceManager();
                if (device != null) {
                    com.ixdario.philipstvapp.tvdata.ScreenId state = device.settings.status;
                    if (!isOn && state != com.ixdario.philipstvapp.tvdata.ScreenId.WATCH_BC_RECORDINGSTATE) {
                        AppUtils.sendKey(launcherActivity, RemoteKey.RECORD);
                    } else if (isOn && state == com.ixdario.philipstvapp.tvdata.ScreenId.WATCH_BC_RECORDINGSTATE) {
                        AppUtils.sendKey(launcherActivity, RemoteKey.STOP);
                    }
                }
                break;

            // POWER starts pairing with the device and then toggles its network function to isOn.
            case POWER:
                scrollView.release();
                device = getDeviceManager();
                launcherActivity.startPairing(device);
                if (device != null) {
                    EnabledListener networkfunction =
                            DeviceFunctionFactory.createNetworkFunction(device, this);
                    networkfunction.onEnabledChanged(isOn);
                }
                break;
            // Builds share text from the first visible item's title; if that is missing and the
            // remote player is not showing the same udn, the playing item's title is used. The
            // text includes the program name when a program is known, and is sent only when the
            // activity is attached.
            case SHARE:
                scrollView.release();
                if (launcherActivity != null) {
                    String title = null;
                    if (getDataManager() != null) {
                        String type2 = null;
                        int topIndex = -1;
                        if (scrollView != null) {
                            topIndex = scrollView.getFirstVisiblePosition();
                            type2 = scrollView.getChannelItemType();
                        }
                        // A negative index or unknown type leaves the title null, which the
                        // fallback below then handles.
                        if (topIndex >= 0 && type2 != null) {
                            ChannelPageAdapter adapter = (ChannelPageAdapter) scrollView.getAdapter();
                            MediaItem channel = adapter.getChannelItem(type2, topIndex, false);
                            if (channel != null) {
                                title = channel.getTitle();
                            }
                        }
                    }
                // The remote player's channel name is compared with the local playing udn ignoring
                // case; a match means both show the same content and the title stays empty.
                if(title == null || title.equals("")){
                        TADRemotePlayerFragment usbFragment = (TADRemotePlayerFragment)getFragmentManager().findFragmentByTag(ChannelSource.REMOTE_CHANNELS.name());
                        String udn = getPlayingUdn();
                        String usbUdn = usbFragment != null ? usbFragment.getCurrentChannelName() : "";
                        if (!usbUdn.equalsIgnoreCase(udn)) {
                            MediaItem playingItem = scrollView != null ? scrollView.getPlayingItem() : null;
                            if (playingItem != null) {
                                title = playingItem.getTitle();
                            }
                        }
                    }
                    // This first text is always replaced by the branch below.
                    String shareText = String.format(getResources().getString(R.string.share_default_channel1), title != null ? title : "");
                    // With a program known the title or, if missing, the subtitle fills the first
                    // slot of the share template and the channel title the second.
                    if(currentProgram != null){
                        String programName = currentProgram.title != null ? currentProgram.title :currentProgram.subtitle;
                        shareText = String.format(getResources().getString(R.string.share_default_cutv), programName, title != null ? title : "");
                    } else {
                        shareText = String.format(getResources().getString(R.string.share_default_channel1), title != null ? title : "");
                    }

                    if(title == null){
                        title = "";
                    }
                    String shareTitle = String.format(getResources().getString(R.string.share_default_channel1),title);
                    // Only shareText is sent; an empty title yields the template with an empty
                    // name.
                    launcherActivity.shareText(shareText);
     	        }
                break;

            case RECORDINGITEM:
                break;

            default:
                break;
        }

    }

    @Override
    public final void onDetail(String eventType, String data, Channel2 channel) {
        // ignore
    }

    @Override
    public final int getPlayerId() {
        return R.drawable.mn_ic_cb_phone;
    }

    /**
     * Supplies the secondary TRACK text as the item's title, VOLUME as its number, and null
     * otherwise.
     */
    @Override
    public final String getSummary(OverlayType type, int index) {
        String moreInfoText = null;
        TvDataManager dataManager = getDataManager();
        switch (type) {
            case TRACK:
                if (dataManager != null) {
                    String channelType =
                            scrollView != null ? scrollView.getChannelItemType() : null;
                    // && binds tighter than ||, so recording mode looks the item up even with a
                    // negative index or null type.
                    if (index >= 0 && channelType != null || recordingMode) {
                        ChannelPageAdapter adapter = (ChannelPageAdapter) scrollView.getAdapter();
                        MediaItem channel = adapter.getChannelItem(channelType, index, false);
                        if (channel != null) {
                            moreInfoText = channel.getTitle();
                        }
                    }
                }
                break;
            case VOLUME:
                moreInfoText = Integer.toString(index);
                break;

            default:
                // don't care
                break;
        }
        return moreInfoText;
    }

    /**
     * Handles value picks: TRACK moves to another item and VOLUME sets the stream volume.
     */
    @Override
    public final void setOption(OverlayType type, Object tag, int index) {
        switch (type) {
            case MUTE:
                break;

            case TRACK:
                // Picking the item already first in view does nothing; otherwise channel mode asks
                // the activity to launch that channel and recording mode to show that recording.
                if (scrollView != null && scrollView.getFirstVisiblePosition() != index) {
                    if(!recordingMode) {
                        String channelType = scrollView.getChannelItemType();
                        launcherActivity.launchLocalTadChannel(channelType, index, false);
                    } else {
                        launcherActivity.showRecording(index);
                    }
                }
                break;

            case VOLUME:
                setVolume(index);
                break;

            default:
                // don't care
                break;
        }
    }


    /**
     * Builds the heading: "now playing" with the playing item's title, or "also playing" with this
     * device's name when the remote player shows the same udn. An empty string is returned while
     * detached.
     */
    @Override
    public final String getPlayerName() {
        String info = "";
        if (launcherActivity != null) {
            TADRemotePlayerFragment usbFragment = (TADRemotePlayerFragment)getFragmentManager().findFragmentByTag(ChannelSource.REMOTE_CHANNELS.name());
            String udn = getPlayingUdn();
            String usbUdn = usbFragment != null ? usbFragment.getCurrentChannelName() : "";
            // An absent remote fragment gives an empty name, which matches only an empty udn, i.e.
            // when nothing is playing locally.
            if (!usbUdn.equalsIgnoreCase(udn)) {
                String nowPlaying = com.ixdario.philipstvapp.DeviceUtils.isPhone() ?
                        getString(R.string.player_now_playing_phone) :
                        getString(R.string.player_now_playing_tablet);

                info = String.format(nowPlaying, scrollView != null && scrollView.getPlayingItem() != null ? scrollView.getPlayingItem().getTitle() : "");
            } else {
                String alsoPlaying = getString(R.string.player_also_playing_phone);
                String settingDeviceName = Preferences.getString(SettingKey.STRING_SETTINGS_DEVICE_NAME);
                String deviceName;
                // The device name set in preferences wins; without one the system device name is
                // used.
                deviceName = ( settingDeviceName == null)?com.ixdario.philipstvapp.utils.AppUtils.getDeviceName() :settingDeviceName;
                info = String.format(alsoPlaying, deviceName);
            }
        }
        return info;
    }

    /**
     * TRACK hints are the adapter's channel name; any other type or a negative index gives null.
     */
    @Override
    public final String getHint(OverlayType type, int index) {
        String channelName = null;
        TvDataManager dataManager = getDataManager();
        switch (type) {
            case TRACK: {
                if (dataManager != null && index >= 0) {
                    String channelType = null;
                    ChannelPageAdapter adapter = null;
                    if (scrollView != null) {
                        channelType = scrollView.getChannelItemType();
                        adapter = (ChannelPageAdapter) scrollView.getAdapter();
                    }
                    if (adapter != null) {
                        channelName = adapter.getChannelName(channelType, index);
                    }
                }
                break;
            }

            default: {
                // don't care
            }
        }
        return channelName;
    }

    /**
     * TRACK details are the adapter's channel logo URL; any other type or a negative index gives
     * null.
     */
    @Override
    public final String getDetail(OverlayType type, int index) {
        String logoUrl = null;
        TvDataManager dataManager = getDataManager();
        switch (type) {
            case TRACK: {
                if (dataManager != null && index >= 0) {
                    String channelType = null;
                    ChannelPageAdapter adapter = null;
                    if (scrollView != null) {
                        channelType = scrollView.getChannelItemType();
                        adapter = (ChannelPageAdapter) scrollView.getAdapter();
                    }
                    if (adapter != null) {
                        logoUrl = adapter.getChannelLogoUrl(channelType, index);
                    }
                }
                break;
            }

            default: {
                // don't care
            }
        }
        return logoUrl;
    }

    @Override
    public final void onIndexChanged(int index) {
    }

    @Override
    public final boolean isPlaying() {
        return animationLayout != null && animationLayout.isExpanded();
    }

    @Override
    public final Bitmap getIcon(OverlayType type, int index) {
        Bitmap bitmap = null;
        TvDataManager dataManager = getDataManager();
        switch (type) {
            case TRACK: {
                if (dataManager != null) {
                    String channelType = null;
                    if (scrollView != null) {
                        channelType = scrollView.getChannelItemType();
                    }
                    if (index >= 0) {
                        ChannelPageAdapter adapter = (ChannelPageAdapter) scrollView.getAdapter();
                        bitmap = adapter.getChannelBitmap(channelType, index);
                    }
                }
                break;
            }

            default: {
                // don't care
            }
        }
        return bitmap;
    }

    /**
     * Brings the player forward: expands the view and right container, keeps the control layout
     * from unhiding, shows the dock button and focuses the scroll view, then refreshes program,
     * push button and power item.
     */
    @Override
    public final void play() {
        if (animationLayout != null && launcherActivity != null) {
            animationLayout.expand();
            launcherActivity.expandRightContainer();
            ((ContextualControlLayout) getView().findViewById(R.id.control_layout)).setCCUnhide(false);
            dockButton.setVisibility(View.VISIBLE);
            if (scrollView != null) {
                scrollView.setViewInFocus(true);
            }
        }
        // These refreshes run even when the view could not be expanded because the activity is
        // gone.
        updateCurrentProgram();
        updatePushButtonVisibility();
        updatePowerControl();

    }

    /**
     * Hides the overlay fragments and takes focus from the scroll view without stopping playback.
     */
    @Override
    public final void pause() {
        if (launcherActivity != null) {
            launcherActivity.removeOverlayFragments();
        }
        if (scrollView != null) {
            scrollView.setViewInFocus(false);
        }
    }

    @Override
    public final int getSelection() {
        return 1;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * Returns the adapter's item count, or -1 when the scroll view has no adapter.
     */
    @Override
    public int getCount() {
        int maxCount = -1;
        if((ChannelPageAdapter) scrollView.getAdapter() != null) {
            maxCount = ((ChannelPageAdapter) scrollView.getAdapter()).getCount();
        }
        return maxCount;
    }

    // Own messages: 1000 = program progress tick, 2000 = progress display update, 3000 = auto-hide of the controls.
    @Override
    public boolean handleMessage(Message msg) {
        // Codes of 1000 and above are the fragment's own messages; anything lower is decoded as an
        // EventType, so bus event values must stay below 1000.
        if (msg.what >= 1000) {
            switch (msg.what) {
                // Advances the EPG bar by one minute and reschedules itself until the bar is full.
                // Example: at 59 of 60 it sets 60 and reschedules; on that next tick current
                // equals total, the tick stops and the program is reloaded.
                case 1000: {
                    int currTime = 0, totTime = 0;
                    if (progressBar != null) {
                        currTime = progressBar.getProgress();
                        totTime = progressBar.getMax();
                        // When the progress bar is missing both values stay 0, which counts as
                        // finished and reloads the program.
                        if (currTime < totTime){
                            progressBar.setProgress(currTime+1);
                            if(handler != null) {
                                handler.sendEmptyMessageDelayed(1000, 60 * 1000);
                            }
                        }
                    }
                    // Uses the values read before the increment, so reaching the end is noticed
                    // one tick after the bar fills.
                    if (totTime == currTime) {
                        handler.removeMessages(1000);
                        updateCurrentProgram();
                    }
                    break;
                }
                case 2000:
                    updateProgressDisplay();
                    break;
                case 3000:
                    refresh();
                    break;

                default: {
                    //ignored
                }
            }
        } else {
            // Bus events arrive with the event value as msg.what and any payload in msg.obj.
            EventType eventType = EventType.fromValue(msg.what);
            switch (eventType) {
                case TVC_CONTEXT_CHANGED: {
                    updateRecordingState();
                    updatePowerControl();
                    break;
                }
                case TAD_PLAY_POSITION_CHANGED: {
                    // A position report means playback has started, so the progress area is made
                    // visible.
                    if (progressContainer.getVisibility() != View.VISIBLE) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    //Since the progress for EPG progress is updated by itself, thereis no need to update here.
                    if(scrollView.getAdapter() instanceof ChannelDataSource){
                        // EPG progress runs from the minute tick, so position reports are ignored
                        // in channel mode; returning false marks the message unhandled.
                        return false;
                    }
                    // The payload must be an Integer, and the report replaces any position built
                    // up by the local redraw steps.
                    playPosition = (Integer) msg.obj;
                    progressBar.setProgress(playPosition);
                    int topIndex = scrollView.getFirstVisiblePosition();
                    if (topIndex >= 0) {
                        TadChannelProvider adapter = (TadChannelProvider) scrollView.getAdapter();
                        if (adapter != null) {
                            Recording channel = (Recording) adapter.getChannelItem(null, topIndex, false);
                            if (channel != null) {
                                int totaltime = (int) channel.duration;

                                // Step size from the recording length: 3600 gives 60, 45 gives 0
                                // which becomes 1.
                                seekStepSeconds = totaltime / 60;
                                if (seekStepSeconds <= 0) {
                                    seekStepSeconds = 1;
                                }
                                endTimeText.setText(AppUtils.formatDuration(totaltime));
                                progressBar.setMax(totaltime);
                            }
                        }
                    }
                    // A position report implies playback, so PLAY is deactivated and PAUSE
                    // activated.
                    contextualControl.setItemActive(OverlayType.PLAY, false);
                    contextualControl.setItemActive(OverlayType.PAUSE, true);
                    // Starts the local redraw chain that advances the bar between reports. Each
                    // report posts another 2000 without removing the pending one.
                    handler.sendEmptyMessageDelayed(2000, seekStepSeconds * 1000);
                    break;
                }
                case TAD_RESET_SEEK: {
                    // A seek reset stops the local redraw chain until the next position report.
                    handler.removeMessages(2000);
                    break;
                }
                case TAD_STREAMING_ITEM_UPDATED: {
                    updatePushButtonVisibility();
                    break;
                }
                case SYSTEM_VOLUME_DOWN: {
                    // Volume keys step by one from the stored value; setVolume handles the bounds.
                    setVolume(currentVolume - 1);
                    break;
                }
                case SYSTEM_VOLUME_UP: {
                    setVolume(currentVolume + 1);
                    break;
                }
                case CURRENT_PROGRAMS_UPDATED: {
                    updateCurrentProgram();
                    break;
                }
                default: {
                    // ignored
                }
            }
        }
        return true;
    }


    /**
     * Auto-hide handler: does nothing in portrait, while the dock is shown or while the right
     * container is busy; otherwise hides the control layout and toggles the player expansion,
     * animating the right container to match.
     */
    @Override
    public final void refresh() {
        if (getView() != null) {
            if(launcherActivity.portrait || animationLayout.dockShown || launcherActivity.rightContainer.isBusy())
                return;

            ContextualControlLayout ccLayout = (ContextualControlLayout) getView().findViewById(R.id.control_layout);
            ccLayout.hide();
            // toggleExpansion's result drives the container animation so both end in the same
            // state.
            boolean expand = animationLayout.toggleExpansion();
            launcherActivity.animateRightContainer(expand);
        }
    }

    /**
     * Returns the playing item's udn, or an empty string when nothing is playing; callers compare
     * it with the remote player's channel name.
     */
    public final String getPlayingUdn() {
        String udn = "";
        MediaItem playingChannel = scrollView.getPlayingItem();
        if (playingChannel != null) {
            udn = playingChannel.getUdn();
        }
        return udn;
    }

    /**
     * Wires the scroll view to this fragment, applies the start arguments, reads the current
     * volume and lays out for the orientation; the adapter type then decides recording mode and
     * progress bar setup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance is retained, so fields such as isPaused and recordingMode outlive a
        // configuration change.
        setRetainInstance(true);
        scrollView.setOnUserEventListener(this);
        scrollView.pageChangeListener2 = this;
        scrollView.setRecording(recordingMode);
        Bundle params = getArguments();
        if (params != null) {
            String type = params.getString("type");
            // Bundle.getInt returns 0 when "index" is absent, so an argument bundle without an
            // index selects the first item.
            int index = params.getInt("index");
            if (index >= 0) {
                // A type selects a channel; without a type the index is taken as a recording only
                // in recording mode.
                if(type != null){
                    scrollView.selectChannel(type, index);
                } else {
                    if (recordingMode) {
                        scrollView.setSelectedRecording(index);
                    }
                }
            }
        }
        dockButton.setSelected(docked);
        dockButton.setOnClickListener(this);

        AudioManager audioManager =
                (AudioManager) DeviceUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        // -1 marks an unknown volume when no AudioManager is available.
        currentVolume = (audioManager != null ? audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC) : -1);

        boolean isLandscape = isLandscape();
        applyOrientationLayout(isLandscape);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // Recording mode gets an enabled, seekable bar starting at 0 with a visible thumb; channel
        // mode hides and disables it with a transparent thumb.
        if (scrollView.getAdapter() instanceof TadChannelProvider) {
            if(progressContainer != null){
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                progressBar.setEnabled(true);
                if (getResources() != null) {
                    setSeekThumb(AppUtils.getDrawable(getResources(), R.drawable.cpb_progress_bar_play_head));
                    progressBar.setThumbOffset(thumbOffset);
                }
            }
            recordingMode = true;
        } else {
            if(progressContainer != null){
                progressContainer.setVisibility(View.INVISIBLE);
                progressBar.setEnabled(false);
                setSeekThumb(AppUtils.getDrawable(getResources(), android.R.color.transparent));
            }
            recordingMode = false;
        }
    }

    /**
     * Stores the activity, creates the handler and registers it for playerEvents before any view
     * exists, so events can arrive before onCreateView; layout dimensions are read here for later
     * margin and thumb calculations.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        launcherActivity = (JeevesLauncherActivity) activity;
        // The handler uses this fragment as its callback, so all messages run on the main thread
        // through handleMessage.
        handler = new Handler(this);
        EventBus.register(handler, playerEvents);
        if (getActivity() != null) {
            controlHeight = getResources().getDimensionPixelSize(R.dimen.height_contextual_control);
            controlOverlayMargin = getResources().getDimensionPixelSize(R.dimen.control_overlay_bottom_margin);
            topBarHeight = getResources().getDimensionPixelSize(R.dimen.content_playing_top_bar_height);
            thumbOffset = getResources().getDimensionPixelSize(R.dimen.cpb_progress_bar_thumb_offset);

        }
    }

    /**
     * Dispatches taps from the dock, back and push buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dock_button:
                if (launcherActivity != null) {
                    // The docked flag is passed as is to open or close the panel.
                    launcherActivity.setPanelOpen(docked);
                }
                break;
            case R.id.back_button:
                if (launcherActivity != null) {
                    launcherActivity.threePanel.closePanels();
                }
                break;

            // Pushes the channel selected in the scroll view to the TV and records the action in
            // analytics.
            case R.id.push_button:
                int curIndex = scrollView.getSelectedItemPosition();
                String channelType = scrollView.getChannelItemType();
                TvDataManager tvDataManager  = getDataManager();
                Channel2 channel  = tvDataManager != null ? tvDataManager.findChannel(channelType, curIndex, false) : null;
                notifyChannelChange(channelType, channel);
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_PUSH, "TAD", -1L);
                break;

            default:
                // ignored
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout(newConfig.orientation ==
                Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Inflates the player layout, picks the media player implementation and finds every view used
     * elsewhere; updateControls runs last because it needs the contextual control found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        animationLayout = (PlayerViewAnimationLayout) inflater
                .inflate(R.layout.tad_local_player_view, viewGroup, false);

        scrollView = (TadPlaybackScrollView) animationLayout.findViewById(R.id.local_scroll_view);
        scrollView.setRecording(recordingMode);
        Context context = launcherActivity.getBaseContext();
        AppDevice device = getDeviceManager();
        TadPlayerControl tadPlayerControl = null;

        // ExoPlayer is used on API 16 and later unless the device needs the platform MediaPlayer;
        // otherwise MediaPlayer is used unless a preference marks it unsupported, in which case no
        // player is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (!PlayerCompat.needsMediaPlayer(device))) {
            TadPlayerControl.class.getSimpleName();
            tadPlayerControl = new TadExoPlayer(context);
        } else if (!Preferences.getBoolean(SettingKey.BOOL_TAD_MEDIAPLAYER_UNSUPPORTED)){
            TadPlayerControl.class.getSimpleName();
            tadPlayerControl = new TadMediaPlayer();
        }
        scrollView.setPlaybackView(tadPlayerControl);

        controlLayout = (ContextualControlLayout) animationLayout.findViewById
                (R.id.control_layout);

        progressBarLayout = (LinearLayout) animationLayout.findViewById(R.id.progress_bar_layout);
        progressContainer = (LinearLayout) progressBarLayout.findViewById(R.id.local_player_view_progress_bar);
        startTimeText = (TextView) progressBarLayout.findViewById(R.id.program_start_time);
        endTimeText = (TextView)progressBarLayout.findViewById(R.id.program_end_time);
        progressBar = (PvrProgressbar) progressBarLayout.findViewById(R.id.program_progrees);
        backButton = (ImageButton) progressBarLayout.findViewById(R.id.back_button);
        pushButton = (TextView) animationLayout.findViewById(R.id.push_button);
        pushButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dockButton = (Button) animationLayout.findViewById(R.id.dock_button);
        contextualControl = (ContextualControl) animationLayout.findViewById(R.id.local_cc);
        // Phones anchor the overlay to the launcher layout, tablets to the right container.
        if (DeviceUtils.isPhone()) {
            contextualControl.setLauncherId(R.id.jeeves_layout);
        } else {
            contextualControl.setLauncherId(R.id.right_container);
        }
        animationLayout.setOnRemotePlayerEventListener(this);
        updateControls();
        return animationLayout;
    }

    /**
     * Detaches the scroll view from this fragment and its player before destruction so it stops
     * calling back.
     */
    @Override
    public void onDestroy() {
        scrollView.setOnUserEventListener(null);
        scrollView.pageChangeListener2 = null;

        scrollView.setRecording(false);
        scrollView.setPlaybackView(null);
        super.onDestroy();
    }

    /**
     * Cancels all three own message codes, unregisters from the bus and drops the activity and
     * handler; after this the null-checked handler paths do nothing.
     */
    @Override
    public void onDetach() {
        if(handler != null) {
            handler.removeMessages(3000);
        }
        if (handler != null) {
            handler.removeMessages(3000);
            handler.removeMessages(1000);
            handler.removeMessages(2000);
        }
        EventBus.unregister(handler, playerEvents);
        launcherActivity = null;
        handler = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(scrollView != null) {
            scrollView.pausePlayback();
        }
    }

    /**
     * Restores the saved state: paused stays paused, otherwise playback is requested again, then
     * program, controls, recording state, power and push button are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isPaused){
            setPlaybackState(false);
        } else {
            setPlaybackState(true); // Resume & Play request
        }
        // Controls are rebuilt before updateRecordingState because applyControls resets RECORD to
        // off.
        updateCurrentProgram();
        updateControls();
        updateRecordingState();
        updatePowerControl();
        updatePushButtonVisibility();
    }

    /**
     * Caches the engine's EPG manager once, on the first start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (epgManager == null) {
            epgManager = AppEngine.getInstance().epgManager;
        }
    }

    /**
     * Pauses playback when the screen is no longer visible; onResume resumes it unless the user
     * had paused.
     */
    @Override
    public void onStop() {
        super.onStop();
        scrollView.pausePlayback();
    }

    /**
     * On playback start the pending redraw is cancelled, and the device's take-away display
     * service is started if inactive and then given onError through its ChannelEventListener
     * interface.
     */
    @Override
    public final void onPlaybackStarted() {
        if (handler != null) {
            handler.removeMessages(2000);
        }

        AppDevice device = getDeviceManager();
        Service2
                directTad = device.getCapability(ServiceType.TAKE_AWAY_DISPLAY);

        if (directTad != null) {
            // Register the TAD service first if needed.
            if (!directTad.isActive()) {
                directTad.start();
            }
            // The same capability is fetched again and cast to ChannelEventListener, so the
            // service object must implement that interface.
            ChannelEventListener tad = (ChannelEventListener) device
                        .getCapability(ServiceType.TAKE_AWAY_DISPLAY);
            tad.onError();
        }
    }
}
