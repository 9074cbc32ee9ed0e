/*
 * Drives the remote-control side panel for the selected TV. Event-bus messages and a once-a-minute
 * program-progress timer both arrive on one Handler. The TV's screen state (tvContext) decides
 * which overlay buttons and which views are shown. The contextual control asks this fragment for
 * labels, summaries, icons and counts, which come from the TvDataManager and the EPG manager, and
 * sends taps back through setChecked and setOption, which turn them into remote keys or device
 * functions. handleTvContext is the central refresh path; onStart, play, onDockingStatusChanged,
 * refreshContext and device events all call it. Lifecycle order matters: onAttach stores the
 * activity and registers the handler, onCreateView inflates and restores control data, and
 * onActivityCreated binds the child views that later methods use directly.
 */
package com.ixdario.philipstvapp.streaming;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DetailListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.DeviceInfo;
import com.ixdario.philipstvapp.tvdata.IndexChangeListener;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.ItemListSelection;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.MultiCallback;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.tvdata.ScreenId;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.ResetProgressListener;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.base.BasePlayerFragment;
import com.ixdario.philipstvapp.base.DockingStatus;
import com.ixdario.philipstvapp.request.LaunchActivityRequest2;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.simplyshare.ContextualControl;
import com.ixdario.philipstvapp.simplyshare.ContextualControlLayout;
import com.ixdario.philipstvapp.simplyshare.ContextualControlRegistry;
import com.ixdario.philipstvapp.simplyshare.VisibilityState;
import com.ixdario.philipstvapp.tad.remote.PlaybackIndexListener;
import com.ixdario.philipstvapp.tad.remote.TadRemotePlaybackScrollView;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.PanelVisibilityCallback;
import com.ixdario.philipstvapp.widgets.PlayerViewAnimationLayout;
import com.ixdario.philipstvapp.widgets.Refreshable2;

/**
 * Remote player fragment showing remote buttons and now playing information.
 */
public class TADRemotePlayerFragment extends BasePlayerFragment implements
        Handler.Callback, View.OnClickListener, DetailListener, IndexListener,
        IndexChangeListener, MultiCallback, OverlayDataProvider,
        PlaybackIndexListener, PanelVisibilityCallback, Refreshable2 {
    private static final String TAG = TADRemotePlayerFragment.class
            .getSimpleName();

    // Handler message that advances the program progress bar once a minute.
    private static final int MSG_PROGRESS_TICK = 1000;

    /**
     * Event types registered with the EventBus in onAttach and unregistered in onDetach; each
     * arrives in handleMessage with msg.what holding the event's value. Any msg.what of 1000 or
     * more is treated as a local timer message there, so event values must stay below
     * MSG_PROGRESS_TICK to reach the event switch. HIDE_CONTROLS is not in this list; it is only
     * posted to the handler by onPanelHidden.
     */
    private static final EventType[] OBSERVED_EVENTS = new EventType[] {
            EventType.TAD_STREAMING_ITEM_UPDATED,
            EventType.AE_TV_SELECTION_CHANGE,
            EventType.ADM_TV_CAPABILITY_ADDED,
            EventType.ADM_TV_CAPABILITY_LOST,
            EventType.TAD_NOWPLAYING_ITEM_UPDATED, EventType.TV_VOLUME_UPDATED,
            EventType.ADM_TAD_CAPABILITY_LOST,
            EventType.CURRENT_PROGRAMS_UPDATED };

    /**
     * Overlay sets passed to applyControls, one per kind of TV screen; handleTvContext picks among
     * them. This set and CONTROLS_PLAYBACK differ only in RECORD and RECORD_STOP, and
     * applyRecordingControls chooses between the two by recording support.
     */
    private static final OverlayType[] CONTROLS_RECORDING = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.CHANNEL, OverlayType.RECORD, OverlayType.PAUSE, OverlayType.PLAY,
        OverlayType.SWIPE, OverlayType.POWER, OverlayType.SHARE, OverlayType.RECORD_STOP };

    private static final OverlayType[] CONTROLS_PLAYBACK = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.CHANNEL, OverlayType.PAUSE, OverlayType.PLAY, OverlayType.SWIPE,
        OverlayType.POWER, OverlayType.SHARE };

    /**
     * Used for ScreenId.PVR: play, pause and volume without the CHANNEL item, because recordings
     * are not zapped by channel.
     */
    private static final OverlayType[] CONTROLS_PVR = { OverlayType.VOLUME, OverlayType.PLAY,
        OverlayType.PAUSE, OverlayType.MUTE, OverlayType.POWER, OverlayType.SWIPE, OverlayType.SHARE };

    /**
     * Adds PREVIOUS and NEXT and drops CHANNEL and SHARE; applied to the USB, DLNA and
     * external-source states.
     */
    private static final OverlayType[] CONTROLS_NAVIGATION = { OverlayType.VOLUME,
        OverlayType.MUTE, OverlayType.PAUSE, OverlayType.PLAY, OverlayType.PREVIOUS,
        OverlayType.NEXT, OverlayType.SWIPE, OverlayType.POWER };

    /**
     * Used on the EPG screen when both the recording preference and the device feature are
     * present; otherwise the EPG gets CONTROLS_MINIMAL.
     */
    private static final OverlayType[] CONTROLS_RECORD_ONLY = { OverlayType.VOLUME,
        OverlayType.MUTE, OverlayType.RECORD, OverlayType.SWIPE, OverlayType.POWER,
        OverlayType.RECORD_STOP };

    private static final OverlayType[] CONTROLS_MINIMAL = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.SWIPE, OverlayType.POWER };

    /**
     * Same entries as CONTROLS_APPS: the basic set plus SHARE. It is used for the NA_NA, APP and
     * settings-type screens.
     */
    private static final OverlayType[] CONTROLS_SHARE = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.SWIPE, OverlayType.POWER, OverlayType.SHARE };

    /**
     * Only swipe and power, with no volume; handleTvContext uses it for the INSTALLATION screen.
     */
    private static final OverlayType[] CONTROLS_SWIPE_POWER = { OverlayType.SWIPE, OverlayType.POWER, };

    private static final OverlayType[] CONTROLS_BASIC = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.SWIPE, OverlayType.POWER };
    private static final OverlayType[] CONTROLS_APPS = { OverlayType.VOLUME, OverlayType.MUTE,
        OverlayType.SWIPE, OverlayType.POWER, OverlayType.SHARE };
    /**
     * These three names refer to the very same array object as CONTROLS_BASIC rather than to
     * copies.
     */
    private static final OverlayType[] CONTROLS_SKYPE = CONTROLS_BASIC;
    private static final OverlayType[] CONTROLS_DASHBOARD = CONTROLS_SKYPE;
    private static final OverlayType[] CONTROLS_TELETEXT = CONTROLS_BASIC;
    // Back button, only used on tablet layouts.
    private ImageButton backButton;
    /**
     * Overlay control bar found in onCreateView. It receives the applied control set and every
     * item update, and it calls back into this fragment for labels, icons and counts.
     */
    ContextualControl contextualControl;
    private TextView programStartText;
    private TextView programEndText;
    private ProgressBar programProgress;
    private TextView appNameText;
    private ContextualControlLayout controlLayout;
    /**
     * Last selection reported by onMulti; getSelection returns it unchanged.
     */
    private int selection;
    /**
     * Scrollable list of channels or recordings, bound in onActivityCreated. Its adapter2 context
     * type (1 broadcast, 2 recording) is what getPlaybackState and getCount read.
     */
    public TadRemotePlaybackScrollView playbackScrollView;
    /**
     * Waiting views shown only in the WOW_LAN state. The retry button in onClick swaps the button
     * back for the progress spinner and message.
     */
    public TextView wowMessageText;
    public ProgressBar wowProgress;
    public LinearLayout wowProgressLayout;
    /**
     * Root view inflated in onCreateView; its expanded state is what isPlaying reports and what
     * refresh toggles.
     */
    private PlayerViewAnimationLayout playerLayout;
    private Button dockButton;
    /**
     * The fragment itself handles the messages, both the bus events and MSG_PROGRESS_TICK. The
     * handler is created with the instance so it exists before onAttach registers it.
     */
    private final Handler handler = new Handler(this);
    /**
     * Set in onAttach by casting the host activity, so the host must be of the launcher activity
     * type. Many methods dereference it without a check and so rely on the fragment being
     * attached.
     */
    JeevesLauncherActivity launcherActivity = null;
    // Control data kept across a configuration change.
    private ContextualControlRegistry savedControlData = null;
    /**
     * Last volume known to the TV, from onMulti or from a change sent by changeOption; -1 until
     * one is known. changeOption skips sending a level equal to this value.
     */
    private int lastVolume = -1;
    /**
     * Initially the activity's isPanelOpen2 value, then true whenever setDockingStatus receives
     * anything other than PS_DOCKED. It controls back button visibility, dock button selection and
     * the margins chosen in applyOrientationLayout.
     */
    boolean docked = false;
    private TextView pullButton = null;
    public Button wowRetryButton = null;
    /**
     * Index from the latest onChannelZapped; -1 before any zap. applyControls writes it back to
     * the CHANNEL item after every control-set change.
     */
    private int lastChannelIndex = -1;
    /**
     * Recording index last handled by onRecordZapped; a repeated call with the same index does
     * nothing.
     */
    private int lastRecordIndex = -1;
    private LinearLayout nowPlayingLayout = null;
    /**
     * Mute state of the TV as last reported by onMulti or set by setChecked. A MUTE key is only
     * sent when the requested state differs from it.
     */
    private boolean muted = false;
    /**
     * Screen state chosen by setTvContext, NA_NA until then; handleTvContext switches on it to
     * pick views and controls.
     */
    private ScreenId tvContext = ScreenId.NA_NA;
    /**
     * Recording id last started through onRecordZapped. It is given to the scroll view in the PVR
     * context and used by handleTvContext to reload the recording when playback state is 2.
     */
    public String recId = null;

    /**
     * Returns the analytics ScreenId from the infra package, a different enum from the tvdata
     * ScreenId used for TV states everywhere else in this class.
     */
    @Override
    public final com.ixdario.philipstvapp.infra.ScreenId getScreenName() {
        return com.ixdario.philipstvapp.infra.ScreenId.REMOTE_PLAYER_TV;
    }

    /**
     * Resets behavior of swipe in contextual control.
     */
    private void resetSwipeControl() {
        if (contextualControl != null) {
            contextualControl.resetSwipe();
        }
    }

    /**
     * Called when the scroll view settles on a channel index. The control and program info are
     * always updated; a zap is sent to the TV only if the index differs from the TV's own channel
     * position and the remote player is showing. Example: the TV is on position 4 and the user
     * scrolls to 7, so the playback function begins with channel 7; scrolling back to 4 updates
     * the views but sends nothing.
     */
    @Override
    public final void onChannelZapped(int index, String type) {
        new StringBuilder("onChannelZapped() called ,selectedIndex:")
        .append(index).append(",isByUserAction:false");
        lastChannelIndex = index;
        // The TV's own position comes from the device settings, not from the index; the early
        // return below compares the two so that the channel already on screen is not re-sent.
        final int previousChannelIndex = currentChannelPosition();
        final int itemsCount = getCount();
        new StringBuilder("updateViews()==> Channel index ").append(index)
        .append(" /").append(itemsCount);
        if (contextualControl != null) {
            contextualControl.setItemValue(OverlayType.CHANNEL, itemsCount);
            contextualControl.updateItem(OverlayType.CHANNEL, index, true);
        }
        final Channel2 channelItem = findChannel(type, index);

        handleChannelProgram(channelItem);

        new StringBuilder("onChannelZapped()")
        .append(" channelType:").append(type).append(" ,channelItem:")
        .append(channelItem);
        if (lastChannelIndex == previousChannelIndex) {
            return;
        }
        // When the right container shows something other than the remote player, only the local
        // views change and the TV is left as it is.
        if (launcherActivity.rightContainer.isInRemotePlayer()) {
            final AppEngine appEngine = getEngine();
            final AppDevice appDevice = appEngine.selectedDevice;
            final TvDataManager tvDataManager = getDataManager();
            if (tvDataManager == null) {
                return;
            }
            if (type != null && channelItem != null) {

                final BeginListener playbackFunction = DeviceFunctionFactory
                        .createPlaybackFunction(appDevice, this);

                // The factory may return no playback function for this device; in that case the
                // zap is silently not sent.
                if (playbackFunction != null) {
                    playbackFunction.onBeginWith(type, channelItem);
                }
            } else {
                new StringBuilder("onChannelChange:channelType=")
                .append(type).append(",channelItem=")
                .append(channelItem);
            }
        }
    }

    /**
     * Returns null when no data manager is available, and otherwise whatever the data manager
     * finds for this type and position.
     */
    private Channel2 findChannel(final String channelType,
            final int position) {
        Channel2 findChannel = null;
        final TvDataManager dataManager = getDataManager();
        if (dataManager != null) {
            findChannel = dataManager.findChannel(channelType,
                    position, false);
        }
        return findChannel;
    }

    /**
     * Handles a settled index in the recordings list. The views are refreshed for the new item,
     * and a play request is sent only while the remote player is showing and the recording's id
     * differs from recId. Example: a second call with index 3 is ignored; index 5 whose recording
     * id already equals recId refreshes the views but sends no request.
     */
    @Override
    public final void onRecordZapped(int index) {
        new StringBuilder("onRecordZapped() called ,selectedIndex:").append(index)
        .append(",isByUserAction:false");
        new StringBuilder("onRecordZapped() ").append("mLastRecordZappedIndex:")
        .append(lastRecordIndex);
        if (lastRecordIndex != index) {
            // Change content only if recording is actually different
            Recording recItem = null;
            final TvDataManager dataManager = getDataManager();
            if (dataManager != null) {
                recItem = dataManager.getScheduledItem(index, 2, false);
            }
            new StringBuilder("onRecordZapped() ").append("==> recItem:")
            .append(recItem);
            handleRecordingProgram(recItem);
            if (launcherActivity.rightContainer.isInRemotePlayer()) {
                final Recording recInfo = recItem;
                new StringBuilder("onRecordChangeTpv()==> recInfo: ")
                .append(recInfo);
                new StringBuilder("onRecordChangeTpv()==> mSelectedRecid: ")
                .append(recId);
                // Comparing ids instead of indexes means that a recording already playing is not
                // restarted when it appears at a different index.
                if (recInfo != null && (recId == null || !recId.equals(recInfo.recordingId))) {
                    final AppEngine appEngine = getEngine();
                    final AppDevice appDevice = appEngine.selectedDevice;
                    final TvDataManager tvDataManager = getDataManager();
                    if (tvDataManager != null) {
                        final LaunchActivityRequest2 playActivity = new LaunchActivityRequest2(
                                appDevice, recInfo.recordingId);
                        playActivity.playRecording();
                        recId = recInfo.recordingId;
                    }
                }
            }
            // Updated even when no item was found or no request was sent, so later calls with this
            // index are ignored until a different index arrives.
            lastRecordIndex = index;
        }

    }

    /**
     * Handles PVR recording data update events.
     *
     * @param recordInfo {@link Recording}
     */
    private void handleRecordingProgram(final Recording recordInfo) {
        new StringBuilder("handleCurrentProgram()==> ").append(recordInfo);
        if (recordInfo == null) {
            return;
        }

        new StringBuilder("handleCurrentProgram() called,PVR:" + "\n")
        .append("      ==>--------Name:").append(recordInfo.getName())
        .append("\n").append("      ==>-------State:")
        .append(recordInfo.status).append("\n")
        .append("      ==>-Record Name:").append(recordInfo.recordName)
        .append("\n").append("      ==>-Record  ID :")
        .append(recordInfo.recordingId);

        final Recording progInfo = recordInfo;
        new StringBuilder("onCurrentProgramResponse() ").append("called,Record Item: ")
        .append(progInfo.recordName);

        if (null != nowPlayingLayout) {
            nowPlayingLayout.setVisibility(View.GONE);
        }
        appNameText.setVisibility(View.GONE);
        getDeviceManager();
        final TvDataManager tvDataManager = getDataManager();

        // Stays -1 when no data manager is available, and that -1 is what updateItem then
        // receives.
        int recItemPosition = -1;

        final String itemId = progInfo.recordingId;

        if(null != tvDataManager) {
            recItemPosition = tvDataManager.getRecordingPosition(itemId);
        }

        // Mark the record as selected in the scroll view's adapter.
        new StringBuilder("onSelectedRecordItemReceived()==> ").append(progInfo);
        if (playbackScrollView.adapter2 != null) {
            playbackScrollView.adapter2.mCurrentRecording = progInfo;
            final String selectedRecordId = progInfo.recordingId;
            // A redraw is requested only when the recording is present in the adapter's list, i.e.
            // getListPosition is 0 or more.
            if (selectedRecordId != null
                    && playbackScrollView.adapter2.getListPosition(selectedRecordId) >= 0) {
                playbackScrollView.adapter2.notifyDataSetChanged();
            }
        }

        // getCount follows the TV's reported status, so the count given here is the recording
        // count only when that status is PVR.
        contextualControl.setItemValue(OverlayType.RECORDINGITEM, getCount());
        contextualControl.updateItem(OverlayType.RECORDINGITEM, recItemPosition, true);
    }

    /**
     * Handles current program data update events.
     */
    private void handleChannelProgram(final Channel2 channelItem) {
        if (channelItem != null) {
            new StringBuilder("handleCurrentProgram() called,channel:" + "\n")
            .append("      ==>Name:").append(channelItem.getName())
            .append("\n").append("      ==>SCID:")
            .append(channelItem.getScid()).append("\n").append("      ==>CCID:")
            .append(channelItem.getCcid()).append("\n").append("      ==>RCID:")
            .append(channelItem.getRcid());
            final ProgramInfo progInfo = getEngine().epgManager
                    .getProgram(channelItem);
            if (progInfo != null) {
                new StringBuilder("onCurrentProgramResponse() called,").append(" Program Item: ")
                .append(progInfo.title);
                final String startTime = AppUtils.formatTime(progInfo.startTime * 1000L);
                programStartText.setText(startTime);

                programProgress.setVisibility(View.VISIBLE);
                // The seconds difference is cast to int before the division by 60, so a 5400 s
                // program becomes a max of 90.
                final int max = (int) (progInfo.endTime - progInfo.startTime) / 60;
                programProgress.setMax(max);
                // Whole minutes from program start by the wall clock; 2700 s after the start gives
                // 45. ProgressBar.setProgress clamps values outside 0..max.
                final int progress = (int) ((System.currentTimeMillis() / 1000L - progInfo.startTime) / 60L);
                programProgress.setProgress(progress);
                final String endTime = AppUtils.formatTime(progInfo.endTime * 1000L);
                programEndText.setText(endTime);

                new StringBuilder("onCurrentProgramResponse() max:").append(max)
                .append(" ,progress:").append(progress);
                // Pending ticks are removed before one is scheduled, so only one per-minute chain
                // exists no matter how often program data is refreshed.
                handler.removeMessages(MSG_PROGRESS_TICK);
                handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 60000L);

                final AppDevice appDevice = getDeviceManager();
                final TvDataManager tvDataManager = getDataManager();
                final String ccid = channelItem.getCcid();
                // The code uses settings.authToken as the channel list type throughout; the index
                // found here is -1 when there is no data manager.
                final String chType = appDevice.settings.authToken;
                final int position = tvDataManager != null
                        ? tvDataManager.getChannelIndex(chType, ccid) : -1;
                playbackScrollView.updateCurrentChannel(channelItem, progInfo);

                nowPlayingLayout.setVisibility(View.VISIBLE);
                appNameText.setVisibility(View.GONE);

                contextualControl.setItemValue(OverlayType.CHANNEL, getCount());
                contextualControl.updateItem(OverlayType.CHANNEL, position, true);
            } else {
                // Missing EPG data is only shown as such in broadcast context (1); in recording
                // context the views stay as they are.
                if (getPlaybackState() == 1) {
                    onCurrentProgramNotAvailable(channelItem);
                }
            }
        }
    }

    /**
     * Gives the scroll view the channel with no program and hides the program row. The app name is
     * set INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void onCurrentProgramNotAvailable(
            final Channel2 channelItem) {
        new StringBuilder("onCurrentProgramNotAvailable() called,item:")
        .append(channelItem);
        final AppDevice appDevice = getDeviceManager();
        final TvDataManager tvDataManager = getDataManager();
        if (channelItem != null) {
            final String ccid = channelItem.getCcid();
            final String chType = appDevice.settings.authToken;
            if (chType != null && ccid != null) {
                tvDataManager.getChannelIndex(chType, ccid);
            }
        }
        playbackScrollView.updateCurrentChannel(channelItem, null);
        if (null != nowPlayingLayout) {
            nowPlayingLayout.setVisibility(View.GONE);
        }
        appNameText.setVisibility(View.INVISIBLE);
    }

    /**
     * Values arrive through setOption instead; this callback does nothing.
     */
    @Override
    public final void setValue(final OverlayType type, final Object tag,
            final int value) {
        // Ignore.
    }

    /**
     * Toggle callback from the contextual control. MUTE sends a key only in the remote player and
     * only on a change of state; RECORD needs a selected device, while RECORD_STOP always sends
     * STOP. POWER sends wake-on-LAN and then passes the new state to the network function. SHARE
     * builds text from the TV's status and hands it to the activity.
     */
    @Override
    public final void setChecked(final OverlayType type, final Object tag,
            final boolean item) {
        AppDevice appDevice = null;
        switch (type) {
        case MUTE:
            if (getEngine().selectedDevice != null) {
                if (launcherActivity.rightContainer.isInRemotePlayer()) {
                    if (muted != item) {
                        final Context context = launcherActivity
                                .getApplicationContext();
                        AppUtils.sendKey(context, RemoteKey.MUTE);
                        muted = item;
                    }
                }
            }
            break;
        case RECORD:
            appDevice = getEngine().selectedDevice;
            if (appDevice != null) {
                ScreenId tvState = appDevice.settings.status;
                new StringBuilder("onRecordClick() tvState ")
                .append(tvState);
                AppUtils.sendKey(launcherActivity, RemoteKey.RECORD);
            }
            break;
        case RECORD_STOP:
            AppUtils.sendKey(launcherActivity, RemoteKey.STOP);
            break;
        case PAUSE:
        case PLAY:
            // PAUSE and PLAY share one path: true sends PLAY and makes PAUSE active and PLAY
            // inactive, so the bar then offers pause; false does the reverse.
            if (item) {
                sendRemoteKey(RemoteKey.PLAY);
                contextualControl.setItemActive(OverlayType.PAUSE,
                        true);
                contextualControl.setItemActive(OverlayType.PLAY,
                        false);
            } else {
                sendRemoteKey(RemoteKey.PAUSE);
                contextualControl.setItemActive(OverlayType.PAUSE,
                        false);
                contextualControl.setItemActive(OverlayType.PLAY,
                        true);
            }
            break;
        case POWER:
            appDevice = getEngine().selectedDevice;
            // Wake-on-LAN goes out before the network function is told of the new power state;
            // that function is only created when a device is selected.
            launcherActivity.sendWakeOnLan(appDevice);
            if (appDevice != null) {
                DeviceFunctionFactory.createNetworkFunction(appDevice, this)
                        .onEnabledChanged(item);
            }
            break;
        case SHARE:
            // When no device, settings or status is known, or the status falls to the default
            // branch, shareText stays null and is passed to the activity as null.
            if (launcherActivity != null) {
                appDevice = getEngine().selectedDevice;
                DeviceInfo setting = null;
                String description = null;
                String shareText = null;
                ScreenId state = null;
                if (appDevice != null) {
                    setting = appDevice.settings;
                }
                if (setting != null) {
                    state = setting.status;
                }
                if (state != null) {
                    new StringBuilder().append(state).append("state");
                    switch (state) {
                    case NETTV:
                    case NETTV_BROWSESTATE:
                    case NETTV_ONLINETV:
                    case NETTV_PLAYSTATE:
                    case NETTV_VOD:
                    case APP:
                        // App and online states share the label of the session's application, or
                        // an empty string when there is none, inside share_default_channel1.
                        final TvApplication application = setting.pairingSession;
                        description = "";
                        if (application != null) {
                            description = application.label;
                        }
                        shareText = String
                                .format(getResources()
                                        .getString(
                                                R.string.share_default_channel1),
                                                description == null ? "" : description);

                        break;
                    case TAD_PVR:
                    case WATCH_BC:
                    case WATCH_BC_AUTOSHARE:
                    case WATCH_BC_OPTIONS:
                    case WATCH_BC_PLAYSTATE:
                    case WATCH_BC_RECORDINGSTATE:
                    case WATCH_BC_SETTINGS:
                        // Broadcast states: if the local channel player's getPlayingUdn matches
                        // the TV channel's title (ignoring case), the channel name is left blank;
                        // otherwise the TV's channel name is used. A blank name falls back to the
                        // name of the first visible channel in the scroll view. With no local
                        // player and no TV channel, both values are empty and so match, which also
                        // leads to that fallback.
                        Channel2 channelItem = null;
                        String playingItemTitle = "";
                        String channelname;
                        // Check here if playing from a channel or not
                        final TadLocalPlayerFragment localchannelPlayer = (TadLocalPlayerFragment) getFragmentManager()
                                .findFragmentByTag(ChannelSource.LOCAL_CHANNELS.name());
                        if (localchannelPlayer != null) {
                            playingItemTitle = localchannelPlayer
                                    .getPlayingUdn();
                        }
                        final String channelTitle = getCurrentChannelName();
                        if (!playingItemTitle
                                .equalsIgnoreCase(channelTitle)) {
                            if (setting != null) {
                                channelItem = setting.credentials;
                            }
                            channelname = channelItem != null ? channelItem.getName() : "";
                        } else {
                            channelname = "";
                        }
                        if ((channelname == null || channelname.equals(""))
                                && playbackScrollView != null) {
                            int firstVisiblePosition = playbackScrollView.getFirstVisiblePosition();
                            channelname = getSummary(
                                    OverlayType.TRACK,
                                    firstVisiblePosition);
                        }
                        if (playbackScrollView != null) {
                            // With a current program title, share_default_cutv takes the title and
                            // then the channel name; without one, share_default_channel1 takes
                            // only the name.
                            if (playbackScrollView.getCurrentProgramTitle() != null) {
                                shareText = String
                                        .format(getResources()
                                                .getString(
                                                        R.string.share_default_cutv),
                                                        playbackScrollView.getCurrentProgramTitle() != null ? playbackScrollView.getCurrentProgramTitle()
                                                                : "",
                                                                channelname != null ? channelname
                                                                        : "");
                            } else {
                                shareText = String
                                        .format(getResources()
                                                .getString(
                                                        R.string.share_default_channel1),
                                                        channelname != null ? channelname
                                                                : "");
                            }
                            new StringBuilder("PlayingITemTitle :")
                            .append(channelname).append("PlayerInfo: ")
                            .append(playbackScrollView
                                    .getCurrentProgramTitle())
                                    .append("channel Name : ");
                        } else {
                            shareText = String
                                    .format(getResources()
                                            .getString(
                                                    R.string.share_default_channel1),
                                                    channelname == null ? "" : channelname);
                        }
                        break;
                    case NA_NA:
                        // State is non-null here only if settings exist, so the settings can be
                        // read without a further check.
                        final TvApplication application1 = setting.pairingSession;
                        description = "";
                        if (application1 != null) {
                            description = application1.label;
                        }
                        shareText = String
                                .format(getResources()
                                        .getString(
                                                R.string.share_default_channel1),
                                                description == null ? "" : description);

                        break;
                    default:
                        break;
                    }
                }
                launcherActivity.shareText(shareText);
            }
            break;
        case SWIPE:
            break;
        default:
            break;
        }
    }

    /**
     * Sends a remote key to the TV.
     *
     * @param remoteKey Key to send.
     */
    private void sendRemoteKey(final RemoteKey remoteKey) {
        AppUtils.sendKey(launcherActivity, remoteKey);
    }

    @Override
    public final void onDetail(final String key, final String value,
            final Channel2 item) {
        // Ignore.
    }

    /**
     * May be called off the UI thread. The mute, volume and selection values are stored at once,
     * and the control update is posted to the UI thread only when the control and the activity
     * both exist.
     */
    @Override
    public final void onMulti(final boolean muted, final int volume,
            final int selection, final int itemsCount) {
        this.selection = selection;
        this.lastVolume = volume;
        this.muted = muted;

        if (contextualControl != null && launcherActivity != null) {
            launcherActivity.runOnUiThread(new VolumeStepRunnable(this,
                    itemsCount, volume));
        }

    }

    @Override
    public final int getPlayerId() {
        return R.drawable.mn_ic_pairing_not_compatible;
    }

    /**
     * Updates the pull view button visibility based on the TV's now playing
     * item.
     */
    private void updatePullButtonVisibility(final String type) {
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("handlePullButtonVisibility(").append(type)
        .append(")");

        if (getEngine() == null) {
            new StringBuilder().append(TAG).append("--Tovan");
            return;
        }
        final AppDevice appDevice = getEngine().selectedDevice;
        if (appDevice == null) {
            new StringBuilder().append(TAG).append("--Tovan");
            return;
        }
        final ItemListSelection itemIndexModel = appDevice.tadState;
        final ItemListType itemListType = itemIndexModel.channelListItem.type;


        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> NowPlaying URL: ").append(
                itemIndexModel.channelListItem.name);
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> NowPlaying Item : ").append(
                itemIndexModel.channelListItem);
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> Streaming URL: ").append(
                itemIndexModel.favoriteListItem.name);
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> Streaming Item : ").append(
                itemIndexModel.favoriteListItem);
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> URL Prefix : ").append(
                itemIndexModel.selectedListId);
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("    ==> itemListType:").append(itemListType);

        if (itemListType == ItemListType.ANALOG) {
            // Don't show pull for Analog TV
            pullButton.setVisibility(View.GONE);
            new StringBuilder().append(TAG).append("--Tovan");
            new StringBuilder("handlePullButtonVisibility(").append(type)
            .append(")==>ANALOG, mPullButton GONE");
            return;
        }

        final TvFeatures deviceFeatues = appDevice.getAuthSettings();
        if (deviceFeatues != null
                && deviceFeatues.hasDeviceType(DeviceType.DMS_TAD)) {
            pullButton.setVisibility(View.VISIBLE);
        } else {
            new StringBuilder().append(TAG).append("--Tovan");
            new StringBuilder("handlePullButtonVisibility(").append(type)
            .append(")==> deviceFeatures is NULL");
        }
    }

    /**
     * The docking state is applied first, which sets docked and the back button. On PS_DOCKED the
     * player and the right container are expanded, the control bar's unhide is turned off and the
     * dock button is shown. Views and controls are then refreshed when attached.
     */
    @Override
    public final void onDockingStatusChanged(final DockingStatus state,
            final boolean needFragmentChange) {
        setDockingStatus(state);
        if (playerLayout != null
                && state == DockingStatus.PS_DOCKED) {
            playerLayout.expand();
            launcherActivity.expandRightContainer();
            controlLayout.setCCUnhide(false);
            dockButton.setVisibility(View.VISIBLE);
        }
        if (launcherActivity != null) {
            handleTvContext();
        }
    }

    /**
     * Updates current docking view states.
     *
     * @param state Current activity docking state.
     */
    @Override
    public final void setDockingStatus(final DockingStatus state) {
        // docked becomes true for every state other than PS_DOCKED; for example PS_DOCKED gives
        // false, so the back button is GONE and the dock button is not selected.
        docked = !(state == DockingStatus.PS_DOCKED);
        if (dockButton != null) {
            dockButton.setSelected(docked);
        }

        updateBackButton(docked);
    }

    /**
     * Updates back button visibility.
     *
     * @param show True to show, false otherwise.
     */
    private void updateBackButton(final boolean show) {
        if (backButton != null) {
            if (show) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the views and controls for the current TV context.
     */
    private void handleTvContext() {
        new StringBuilder("handleTvContext()==> ").append(tvContext);
        if (launcherActivity != null && getActivity() != null) {
            if (wowProgressLayout != null) {
                wowProgressLayout.setVisibility(View.GONE);
            }

            if (playbackScrollView != null) {
                final TvDataManager tvDataManager = getDataManager();
                playbackScrollView.setTVDataManager(tvDataManager);
                playbackScrollView.setTVContext(tvContext);
                // The recording id is handed to the scroll view only in the PVR context, not in
                // TAD_PVR.
                if (tvContext == ScreenId.PVR) {
                    playbackScrollView.setRecID(recId);
                }
                playbackScrollView.updateAdapterContext();
                if (playbackScrollView.adapter2 != null) {
                    // 1 = broadcast, 2 = recording
                    final int playbackState = playbackScrollView.adapter2.getContextType();
                    if (playbackState == 1) {
                        playbackScrollView.scrollToCurrentChannel();
                    } else if (playbackState == 2) {
                        final String scrollRecId = playbackScrollView.recId;
                        if (playbackScrollView.tvDataManager != null) {
                            final Recording record = playbackScrollView.tvDataManager
                                    .getScheduledItemById(scrollRecId);
                            new StringBuilder("playCurrentRecordTpv()==> ").append(record);
                            if (playbackScrollView.adapter2 != null) {
                                final int recordPosition = playbackScrollView.adapter2
                                        .getListPosition(scrollRecId);
                                // A recording that is not in the list puts the view at position 0
                                // and leaves the adapter's current recording unchanged.
                                if (recordPosition < 0) {
                                    playbackScrollView.setPositionOnLayout(0);
                                } else {
                                    playbackScrollView.setPositionOnLayout(recordPosition);
                                    playbackScrollView.adapter2.mCurrentRecording = record;
                                }
                                playbackScrollView.adapter2.notifyDataSetChanged();
                            }
                        }
                    } else {
                        playbackScrollView.adapter2.notifyDataSetChanged();
                    }
                }

            }
            new StringBuilder("handleTvContext()==> mTVCurrentState: ")
            .append(tvContext);
            ScreenId screenName = tvContext;
            new StringBuilder("handleControls() called,tvContext:").append(screenName);
            if (screenName != null) {
                switch (screenName) {
                case NA_NA:
                    showPlaybackLayout();
                    applyControls(CONTROLS_SHARE);
                    break;
                case EPG:

                    showPlaybackLayout();
                    if (Preferences.getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED)
                            && DeviceFunctionFactory.isRecordingFeatureSupported(getDeviceManager())) {
                        applyControls(CONTROLS_RECORD_ONLY);
                    } else {
                        applyControls(CONTROLS_MINIMAL);
                    }
                    break;
                case WATCH_BC:
                case WATCH_BC_AUTOSHARE:
                case WATCH_BC_OPTIONS:
                case WATCH_BC_SETTINGS:
                case WATCH_BC_PLAYSTATE:
                    // Unlike showPlaybackLayout, these broadcast states leave nowPlayingLayout as
                    // it is, so the program row that handleChannelProgram fills stays visible.
                    appNameText.setVisibility(View.INVISIBLE);

                    playbackScrollView.setVisibility(View.VISIBLE);
                    wowProgressLayout.setVisibility(View.GONE);

                    applyRecordingControls();
                    break;
                case APP:
                    showPlaybackLayout();
                    applyControls(CONTROLS_SHARE);
                    break;
                case DASHBOARD:
                    showPlaybackLayout();
                    applyControls(CONTROLS_DASHBOARD);
                    break;
                case NETTV:
                case NETTV_BROWSESTATE:
                case NETTV_ONLINETV:
                case NETTV_PLAYSTATE:
                case NETTV_VOD:
                    showPlaybackLayout();
                    applyControls(CONTROLS_APPS);
                    break;
                case INSTALLATION:
                    showPlaybackLayout();
                    applyControls(CONTROLS_SWIPE_POWER);
                    break;
                case NA_AV_SETTINGS:
                case NA_EXPERIENCE_SETTINGS:
                case NA_GREEN_ECO:
                case NA_NETWORK_INSTALLATION:
                case NA_SETUP:
                case NA_SOURCE:
                case TELETEXT:
                    // applyControls runs twice in this branch, and the CONTROLS_SHARE call comes
                    // last. The app name row shows the menu_apps text in place of program info.
                    applyControls(CONTROLS_TELETEXT);
                    final String appNameTv = getString(R.string.menu_apps);
                    wowProgressLayout.setVisibility(View.GONE);
                    playbackScrollView.setVisibility(View.VISIBLE);
                    if (null != nowPlayingLayout) {
                        nowPlayingLayout.setVisibility(View.GONE);
                    }
                    appNameText.setText(appNameTv);
                    appNameText.setVisibility(View.VISIBLE);
                    applyControls(CONTROLS_SHARE);
                    break;
                case BROWSEUSB_BROWSESTATE:
                case BROWSEDLNA_PLAYSTATE:
                case BROWSEDLNA_BROWSESTATE:
                    showPlaybackLayout();
                    applyControls(CONTROLS_NAVIGATION);
                    break;
                case BROWSEDLNA_PLAYSTATE_DMP:
                case BROWSEDLNA_PLAYSTATE_DMR_LOADING:
                    showPlaybackLayout();
                    applyControls(CONTROLS_TELETEXT);
                    break;
                case SETTINGS:
                    showPlaybackLayout();
                    applyControls(CONTROLS_SKYPE);
                    break;
                case SKYPE:
                    showPlaybackLayout();
                    applyControls(CONTROLS_BASIC);
                    break;
                case TAD_PVR:
                    showPlaybackLayout();
                    applyRecordingControls();
                    break;
                case PVR:
                    showPlaybackLayout();
                    applyControls(CONTROLS_PVR);
                    break;
                case WATCH_BC_RECORDINGSTATE:
                    showPlaybackLayout();
                    applyRecordingControls();
                    break;
                case WATCHEXT:
                case BROWSEUSB_PLAYSTATE:
                case WATCHEXT_OPTIONS:
                case WATCHEXT_PLAYSTATE:
                    showPlaybackLayout();
                    applyControls(CONTROLS_NAVIGATION);
                    break;
                // The TV is being woken: the content is hidden and the spinner and message are
                // shown with the retry button hidden; onClick brings the spinner back after a
                // retry.
                case WOW_LAN:
                    nowPlayingLayout.setVisibility(View.GONE);
                    appNameText.setVisibility(View.GONE);
                    playbackScrollView.setVisibility(View.GONE);
                    wowProgressLayout.setVisibility(View.VISIBLE);

                    wowProgress.setVisibility(View.VISIBLE);
                    wowMessageText.setVisibility(View.VISIBLE);

                    wowRetryButton.setVisibility(View.GONE);
                    applyControls(CONTROLS_TELETEXT);
                    break;
                default:
                    nowPlayingLayout.setVisibility(View.GONE);
                    playbackScrollView.setVisibility(View.VISIBLE);
                    appNameText.setVisibility(View.GONE);
                    applyControls(CONTROLS_TELETEXT);

                    wowProgressLayout.setVisibility(View.GONE);
                    break;
                }
            }
            AppDevice appDevice = null;
            updatePullButtonVisibility("handleTvContext");
            // Show the record view whenever recording is active on the TV.
            appDevice = getDeviceManager();
            if ((appDevice != null) && (appDevice.settings != null)) {
                final ScreenId tvState = appDevice.settings.status;
                new StringBuilder("handleRecordCAC() ==> ")
                .append("TvState ").append(tvState);
                if (tvState != null
                        && tvState == ScreenId.WATCH_BC_RECORDINGSTATE) {

                    // The RECORD item is driven by VisibilityState ordinals: ON only while the TV
                    // reports WATCH_BC_RECORDINGSTATE, OFF for any other status.
                    if (contextualControl != null) {
                        contextualControl.updateItem(OverlayType.RECORD, VisibilityState.ON.ordinal(),true);

                    }
                } else {
                    if (contextualControl != null) {
                        contextualControl.updateItem(OverlayType.RECORD, VisibilityState.OFF.ordinal(),true);

                    }
                }
            }

            // Update control view states (like power state).
            appDevice = getDeviceManager();
            if (appDevice != null && appDevice.settings != null) {
                final DeviceInfo setting = appDevice.settings;
                final PowerState state = setting != null ? setting.powerState
                        : PowerState.NOT_AVAILABLE;
                        // Only PowerState.ON shows the power item as on; STANDBY and every other
                        // state show it off.
                        switch (state) {
                        case ON:
                            if (contextualControl != null) {
                                contextualControl.updateItem(OverlayType.POWER,VisibilityState.ON.ordinal(),true);
                            }
                            break;
                        case STANDBY:
                            if (contextualControl != null) {
                                contextualControl.updateItem(OverlayType.POWER,VisibilityState.OFF.ordinal(),true);

                            }
                            break;
                        default:
                            if (contextualControl != null) {
                                contextualControl.updateItem(OverlayType.POWER,VisibilityState.OFF.ordinal(),true);
                            }
                            break;
                        }
            }

            // Refresh current TV settings for devices supporting JSON notifications.
            final AppDevice notifyDevice = getDeviceManager();
            // Only devices with the JSON_NOTIFICATION capability get the settings function's reset
            // call.
            if (notifyDevice != null
                    && notifyDevice.getCapability(ServiceType.JSON_NOTIFICATION) != null) {
                final ResetProgressListener settingFunction = DeviceFunctionFactory
                        .createSettingsFunction(notifyDevice, this);
                settingFunction.onReset();
            }

            resetSwipeControl();

            // 1 = broadcast, 2 = recording
            switch (getPlaybackState()) {
            // Broadcast reloads the program of the TV's channel, recording reloads the item with
            // recId, and any other state leaves the program views unchanged.
            case 1:
                final String chType = getCurrentChannelType();
                final int nowPlayingItemIndex = currentChannelPosition();
                new StringBuilder().append(TAG).append("--Tovan");
                new StringBuilder().append(TAG).append("--Tovan");
                final Channel2 channelItem = findChannel(chType,
                        nowPlayingItemIndex);
                if (channelItem == null) {
                    new StringBuilder().append(TAG).append("--Tovan");
                }
                handleChannelProgram(channelItem);
                break;
            case 2:
                final TvDataManager tvDataManager = getDataManager();
                if (null != tvDataManager) {
                    final Recording scheduleitem = tvDataManager
                            .getScheduledItemById(recId);
                    handleRecordingProgram(scheduleitem);
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Applies the overlay set to the control's current data, then writes the channel count and
     * lastChannelIndex back to the CHANNEL item, which is -1 before any zap.
     */
    private void applyControls(final OverlayType[] controls) {
        new StringBuilder("updateControls()==> ").append(controls.toString());
        if (null != contextualControl) {
            contextualControl.applyData(contextualControl.getData(),
                    this, controls);
            final int itemsCount = getCount();
            new StringBuilder("updateControls()==> ")
            .append("--------------Channel count: ").append(itemsCount);
            new StringBuilder("updateControls()==> ")
            .append("----mLastChannelZappedIndex: ")
            .append(lastChannelIndex);
            contextualControl.setItemValue(OverlayType.CHANNEL, itemsCount);
            contextualControl.updateItem(OverlayType.CHANNEL, lastChannelIndex, true);
        }
    }

    /**
     * Finds first visible context text view in the scroll view.
     */
    private TextView findContextTextView() {
        TextView view = null;
        if (playbackScrollView != null) {
            final RelativeLayout layout1 = (RelativeLayout) playbackScrollView
                    .findViewById(R.id.broadcast_cxt);
            final RelativeLayout layout2 = (RelativeLayout) playbackScrollView
                    .findViewById(R.id.app_cxt);
            if (layout1 != null) {
                view = (TextView) layout1.findViewById(R.id.broadcast_cxt_device_name);

                if (view != null && view.getVisibility() == View.VISIBLE) {

                    return view;
                }
            }

            if (layout2 != null) {
                view = (TextView) layout2.findViewById(R.id.app_cxt_app_name);

                if (view != null && view.getVisibility() == View.VISIBLE) {

                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Needs the views bound in onActivityCreated. On tablets, landscape hides the back and dock
     * buttons, and portrait shows back when docked and dock when expanded. Docked: the scroll view
     * margins are 0 and the context text sits one control height above the control's bottom
     * margin, e.g. 56 + 8 = 64 px. Undocked: the scroll view leaves the control height below it
     * and the top bar height above it. updateBackButton runs last, so the final back button
     * visibility follows docked.
     */
    private void applyOrientationLayout(final boolean landscape) {

        final RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) playbackScrollView
                .getLayoutParams();
        RelativeLayout.LayoutParams contextLayoutParams = null;
        final TextView contextText = findContextTextView();
        if (contextText != null) {
            contextLayoutParams = (RelativeLayout.LayoutParams) contextText
                    .getLayoutParams();
        }

        if (landscape) {
            if (DeviceUtils.isTablet()) {

                backButton.setVisibility(View.GONE);
                dockButton.setVisibility(View.GONE);
            }
        } else {
            if (DeviceUtils.isTablet()) {
                if (this.docked) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (playerLayout.isExpanded()) {
                    dockButton.setVisibility(View.VISIBLE);
                }
            }
        }
        final ViewGroup.LayoutParams controlParams = controlLayout.getLayoutParams();

        if (this.docked) {
            scrollLayoutParams.bottomMargin = 0;
            scrollLayoutParams.topMargin = 0;

            if (contextLayoutParams != null) {
                // Keep the context header above the contextual control.
                final int contextHeight = getResources().getDimensionPixelSize(
                        R.dimen.height_contextual_control);
                contextLayoutParams.bottomMargin = ((RelativeLayout.LayoutParams) controlParams).bottomMargin + contextHeight;
            }

        } else {
            final int contextHeight = getResources().getDimensionPixelSize(
                    R.dimen.height_contextual_control);
            scrollLayoutParams.bottomMargin = contextHeight;
            scrollLayoutParams.topMargin = getResources().getDimensionPixelSize(
                    R.dimen.content_playing_top_bar_height);
            if (contextLayoutParams != null) {
                contextLayoutParams.bottomMargin = ((RelativeLayout.LayoutParams) controlParams).bottomMargin;
            }
        }

        updateBackButton(this.docked);
    }

    /**
     * Shows recording layout, depending on recording support
     */
    private void applyRecordingControls() {

        final boolean recordingxt = Preferences.getBoolean(SettingKey.BOOL_RECORDING_SUPPORTED);
        final boolean isFeatSupported = DeviceFunctionFactory.isRecordingFeatureSupported(getDeviceManager());
        if (recordingxt && isFeatSupported) {
            applyControls(CONTROLS_RECORDING);
        } else {
            applyControls(CONTROLS_PLAYBACK);
        }
    }

    /**
     * Needs all four views bound; the app name is INVISIBLE, so its row keeps its space.
     */
    private void showPlaybackLayout() {
        wowProgressLayout.setVisibility(View.GONE);

        playbackScrollView.setVisibility(View.VISIBLE);
        nowPlayingLayout.setVisibility(View.GONE);
        appNameText.setVisibility(View.INVISIBLE);
    }

    /**
     * Gets playback state from current model.
     *
     * @return Playback state, -1 if undefined.
     */
    private int getPlaybackState() {
        // -1 before the scroll view or its adapter exists; callers treat 1 as broadcast and 2 as
        // recording.
        int playbackState = -1;
        if (playbackScrollView != null && playbackScrollView.adapter2 != null) {
            playbackState = playbackScrollView.adapter2.getContextType();
        }
        return playbackState;
    }

    /**
     * Gets channel item string used for channel list label.
     *
     * @return Channel list type, null if undefined.
     */
    private String getCurrentChannelType() {
        // The device's settings are dereferenced, so a selected device must have settings; null
        // only when no device is selected.
        String chType = null;
        final AppDevice appDevice = getDeviceManager();
        if (appDevice != null) {
            final DeviceInfo settings = appDevice.settings;
            new StringBuilder("getCurrentChannelType() ==> ").append(settings.authToken);
            chType = settings.authToken;
        }
        return chType;

    }

    /**
     * VOLUME gives the position as text. TRACK gives the channel's number when a channel is found,
     * else the position. Example: position 2 holding channel number 5 gives "5". An empty string
     * is returned when detached, without an engine or data manager, with a null channel type or
     * with a negative position.
     */
    @Override
    public final String getLabel(final OverlayType itemType,
            final int position) {
        String lable = "";
        if (launcherActivity == null || getActivity() == null) {
            return lable;
        }
        final TvDataManager tvDataManager = getDataManager();
        final AppEngine appEngine = getEngine();
        if (appEngine == null) {
            return lable;
        }
        final AppDevice appDevice = appEngine.selectedDevice;

        switch (itemType) {
        case VOLUME:
            lable = String.valueOf(position);
            break;

        case TRACK:
            if (tvDataManager != null) {
                final String chType = appDevice.settings.authToken;
                if (chType != null && position >= 0) {
                    final Channel2 item = tvDataManager.findChannel(
                            chType, position, false);
                    lable = item != null ? "" + item.getNumber()
                            : String.valueOf(position);
                    new StringBuilder("getButtonTitle() called,").append("channelType:")
                    .append(chType).append(",position:").append(position)
                    .append(",channelItem:").append(item);
                }
            }
            break;

        default:
            break;
        }
        return lable;
    }

    /**
     * Any other index is ignored here; the event goes out with the selected device, which may be
     * null.
     */
    @Override
    public final void onIndexChanged(final int index) {
        // -100 reports that the TV could not be reached.
        if (getEngine() != null && index == -100) {
            final AppDevice appDevice = getEngine().selectedDevice;
            new StringBuilder("onError()==> ").append(appDevice);
            EventBus.post(EventType.JN_TV_NOT_REACHABLE,
                    appDevice);
        }
    }

    @Override
    public final boolean isPlaying() {
        return playerLayout != null
                && playerLayout.isExpanded();
    }

    /**
     * VOLUME gives the index as text; TRACK gives the name of the channel at that position in the
     * TV's current list, or "" when none is found. The share action uses this as its fallback
     * channel name.
     */
    @Override
    public final String getSummary(final OverlayType itemType, final int index) {
        final AppEngine appEngine = getEngine();
        if (appEngine == null) {
            return "";
        }
        String summary = "";
        final AppDevice appDevice = appEngine.selectedDevice;
        final TvDataManager dataManager = getDataManager();
        switch (itemType) {
        case VOLUME:
            summary = Integer.toString(index);
            break;
        case TRACK:
            if (dataManager != null) {
                final Channel2 channelItem = dataManager
                        .findChannel(appDevice.settings.authToken, index,
                                false);
                if (channelItem != null) {
                    summary = channelItem.getName();
                }
            }
            break;
        default:
            break;
        }
        return summary;
    }

    /**
     * Ignored while no activity is attached; otherwise handed to changeOption.
     */
    @Override
    public final void setOption(final OverlayType itemType, final Object key,
            final int index) {
        new StringBuilder("type: ").append(itemType).append(" ,tag: ")
        .append(key).append(" ,item: ").append(index);
        if (launcherActivity == null) {
            return;
        }
        changeOption(itemType, index);
    }

    /**
     * Handles control type option change in current remote player view.
     *
     * @param itemType Option control type.
     * @param index Item index used to get option value.
     */
    private void changeOption(final OverlayType itemType, final int index) {
        switch (itemType) {
        case VOLUME:
            new StringBuilder("activity: ").append(getActivity())
            .append(" ," + "appEngine: ").append(getEngine());
            if (getActivity() != null) {
                final AppDevice appDevice = getEngine().selectedDevice;
                new StringBuilder("appDevice: ").append(appDevice)
                .append(" ,isInRemotePlayer: ")
                .append(launcherActivity.rightContainer.isInRemotePlayer());
                if (appDevice != null) {
                    final boolean playerActive = launcherActivity.rightContainer
                            .isInRemotePlayer();
                    if (playerActive) {
                        final ResetProgressListener settingFunction = DeviceFunctionFactory
                                .createSettingsFunction(appDevice, this);
                        new StringBuilder("volume: ").append(index).append(" ,mLastSelectedTVVolume: ")
                        .append(lastVolume);
                        if (lastVolume != index) {
                            settingFunction.onProgressChanged(index);
                            lastVolume = index;
                        }
                    }
                }
            }
            break;
        case TRACK:
            if (playbackScrollView != null
                    && playbackScrollView.getFirstVisiblePosition() != index) {
                playbackScrollView.scrollToPosition(index, true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Gets the now playing text for the current TV state.
     *
     * @return Text to show, null if not attached.
     */
    @Override
    public final String getPlayerName() {
        if (launcherActivity == null || getActivity() == null) {
            return null;
        }
        final AppEngine appEngine = getEngine();
        if (appEngine == null) {
            return "";
        }
        String translateId = "";
        String title = "";
        final AppDevice appDevice = appEngine.selectedDevice;
        DeviceInfo setting = null;
        ScreenId state = null;
        if (appDevice != null) {
            setting = appDevice.settings;
        }
        String deviceTitle = "";
        if (appDevice != null) {
            deviceTitle = appDevice.dbDevice.displayName;
        }
        if (setting != null) {
            state = setting.status;
        }

        if (state != null) {
            switch (state) {
            case WATCH_BC:
            case WATCH_BC_AUTOSHARE:
            case WATCH_BC_OPTIONS:
            case WATCH_BC_PLAYSTATE:
            case WATCH_BC_RECORDINGSTATE:
            case WATCH_BC_SETTINGS:
                final TadLocalPlayerFragment localchannelPlayer = (TadLocalPlayerFragment) getFragmentManager()
                        .findFragmentByTag(ChannelSource.LOCAL_CHANNELS.name());
                String playingItemTitle = "";
                if (localchannelPlayer != null) {
                    playingItemTitle = localchannelPlayer
                            .getPlayingUdn();
                }
                final String channelTitle = getCurrentChannelName();
                if (playingItemTitle.equalsIgnoreCase(channelTitle)) {
                    translateId = getString(R.string.player_also_playing_tv);
                } else {
                    final Channel2 channelItem = setting.credentials;
                    title = channelItem != null ? channelItem.getName() : "";
                    translateId = getString(R.string.player_program_now);
                }
                break;
            case TAD_PVR:
            case APP:
            case NETTV:
            case NETTV_ONLINETV:
            case NETTV_VOD:
            case NETTV_PLAYSTATE:
            case NETTV_BROWSESTATE:
            case NA_NA:
            case DASHBOARD:
            case SKYPE:
            case INSTALLATION:
            case SETTINGS:
            case EPG:
            case NA_EXPERIENCE_SETTINGS:
            case NA_GREEN_ECO:
            case NA_SETUP:
            case NA_AV_SETTINGS:
            case NA_SOURCE:
            case NA_NETWORK_INSTALLATION:
            case WATCHEXT:
            case WATCHEXT_PLAYSTATE:
            case WATCHEXT_OPTIONS:
            case BROWSEUSB_PLAYSTATE:
            case BROWSEUSB_BROWSESTATE:
            case BROWSEDLNA_PLAYSTATE:
            case BROWSEDLNA_BROWSESTATE:
            case BROWSEDLNA_PLAYSTATE_DMP:
            case BROWSEDLNA_PLAYSTATE_DMR_LOADING:
            case TELETEXT:
                translateId = getString(R.string.player_program_now);
                title = this.getResources().getString(R.string.menu_apps);
                break;
            default:
                break;
            }

        }

        // The unformatted resource text is compared, and the also-playing text takes only the
        // device name, while the other format takes title then device name.
        if (translateId.equalsIgnoreCase(getString(R.string.player_also_playing_tv))) {
            translateId = String.format(getString(R.string.player_also_playing_tv), deviceTitle);
        } else {
            translateId = String.format(translateId, title, deviceTitle);
        }
        return translateId;
    }

    /**
     * Same lookup as getLabel's TRACK case, but without the attachment check; VOLUME and other
     * types give "".
     */
    @Override
    public final String getHint(final OverlayType itemType, final int index) {
        final AppEngine appEngine = getEngine();
        if (appEngine == null) {
            return "";
        }
        String hint = "";
        final AppDevice appDevice = appEngine.selectedDevice;
        final TvDataManager dataManager = getDataManager();
        switch (itemType) {
        case TRACK:
            if (dataManager != null) {
                final String chType = appDevice.settings.authToken;
                if (chType != null && index >= 0) {
                    final Channel2 item = dataManager.findChannel(
                            chType, index, false);
                    hint = item != null ? "" + item.getNumber()
                            : String.valueOf(index);
                    new StringBuilder("getSubtitle() called," + "channelType:").append(chType)
                    .append(",position:").append(index).append(",channelItem:")
                    .append(item);
                }
            }
            break;
        default:
            break;
        }
        return hint;
    }

    /**
     * Title of the current EPG program on the channel at this index in the TV's list, or null when
     * there is no data manager, channel or program.
     */
    @Override
    public final String getDetail(final OverlayType type, final int index) {
        final AppDevice appDevice = getEngine().selectedDevice;
        final TvDataManager dataManager = getDataManager();
        switch (type) {
        case TRACK:
            new StringBuilder("getDescription:").append(type.name())
            .append(", Position:").append(index);
            if (dataManager != null) {
                final Channel2 channelItem = dataManager
                        .findChannel(appDevice.settings.authToken, index,
                                false);
                if (channelItem != null) {
                    final ProgramInfo progInfo = getEngine().epgManager
                            .getProgram(channelItem);
                    if (progInfo != null) {
                        return progInfo.title;
                    }
                }
            }
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * For TRACK with a data manager, the channel's logo is returned, or the default video drawable
     * when no logo or channel is found. Null when there is no engine, no data manager or another
     * type.
     */
    @Override
    public final Bitmap getIcon(final OverlayType item, final int index) {
        final AppEngine appEngine = getEngine();
        if (appEngine == null) {
            return null;
        }
        Bitmap bitmitem = null;
        final AppDevice appDevice = appEngine.selectedDevice;
        final TvDataManager tvDataManager = getDataManager();
        switch (item) {
        case TRACK:
            if (tvDataManager != null) {
                final String chType = appDevice.settings.authToken;
                final Channel2 selectedChannel = tvDataManager.findChannel(chType, index, false);
                if (selectedChannel != null && chType != null) {
                    bitmitem = tvDataManager.getChannelLogo(selectedChannel, chType);
                }
                if (bitmitem == null) {
                    bitmitem = BitmapFactory.decodeResource(getResources(), R.drawable.pl_video_layer);
                }
            }
            break;
        default:
            break;
        }
        return bitmitem;
    }

    /**
     * Expands the player and right container when both exist, then always refreshes the views and
     * controls for the current context.
     */
    @Override
    public final void play() {
        if (playerLayout != null && launcherActivity != null) {

            playerLayout.expand();
            launcherActivity.expandRightContainer();
            controlLayout.setCCUnhide(false);
            dockButton.setVisibility(View.VISIBLE);
        }
        new StringBuilder().append(TAG).append("--Tovan");

        handleTvContext();
    }

    @Override
    public final void pause() {
        if (launcherActivity != null) {
            launcherActivity.removeOverlayFragments();
        }

    }

    @Override
    public final int getSelection() {
        return selection;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Timer messages (what 1000 or more) are handled first and return false. While detached, event
     * messages return true and nothing else happens. Device-scoped events act only when msg.obj is
     * an AppDevice matching the selected device; any other payload makes sameDevice false.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        if (msg.what >= MSG_PROGRESS_TICK) {
            switch (msg.what) {
            case MSG_PROGRESS_TICK:
                tickProgress();
                break;
            default:
                break;
            }
            return false;
        }
        if (getActivity() == null) {
            return true;
        }
        final EventType event = EventType.fromValue(msg.what);
        AppDevice appDevice = null;
        if (msg.obj != null && msg.obj instanceof AppDevice) {
            appDevice = (AppDevice) msg.obj;
        }
        final AppDevice currentDevice = getDeviceManager();
        final boolean sameDevice = appDevice != null
                && AppUtils.isSameDevice(appDevice, currentDevice);

        switch (event) {
        case TAD_STREAMING_ITEM_UPDATED: {
            AppDevice streamingDevice = null;
            final AppEngine engine = AppEngine.getInstance();
            if (engine != null) {
                streamingDevice = engine.selectedDevice;
            }
            if (streamingDevice != null) {
                final ItemListSelection itemListSelection = streamingDevice.tadState;
            }
            break;
        }
        case AE_TV_SELECTION_CHANGE:
            new StringBuilder().append(TAG).append("--Tovan");

            if (sameDevice) {
                handleTvContext();
            }
            break;
        case ADM_TV_CAPABILITY_ADDED:
            if (sameDevice) {
                if (wowProgressLayout != null) {
                    wowProgressLayout.setVisibility(View.GONE);
                }
                new StringBuilder("tv discovered using NSD ").append(currentDevice.getActiveIp());
                handleTvContext();
                resetSwipeControl();
            }
            break;
        case ADM_TV_CAPABILITY_LOST:
            if (sameDevice && launcherActivity != null) {
                if (DeviceUtils.isTvControlSupported()) {
                    launcherActivity.removeChannelRemote();
                }
            }
            break;
        case ADM_TAD_CAPABILITY_LOST:
            if (sameDevice) {
                pullButton.setVisibility(View.GONE);
                new StringBuilder().append(TAG).append("--Tovan");
            } else {
                new StringBuilder().append(TAG).append("--Tovan");
            }
            break;
        // The delayed message from onPanelHidden toggles the player's expansion through refresh,
        // subject to refresh's guards.
        case HIDE_CONTROLS:
            refresh();
            break;
        case TAD_NOWPLAYING_ITEM_UPDATED:
            new StringBuilder().append(TAG).append("--Tovan");

            updatePullButtonVisibility("TAD_NOWPLAYING_ITEM_UPDATED");
            break;
        case TV_VOLUME_UPDATED:
            // This event's payload must be an Integer volume level; it is unboxed directly.
            final int volume = (Integer) msg.obj;
            contextualControl.updateItem(OverlayType.VOLUME, volume, true);
            break;
        case CURRENT_PROGRAMS_UPDATED:
            // New EPG data reloads the program of the channel the TV reports.
            handleChannelProgram(findChannel(getCurrentChannelType(),
                    currentChannelPosition()));
            break;
        default:
            new StringBuilder("Unhandled message:").append(event);
            break;
        } // switch

        return false;
    }

    /**
     * Cancels only a pending HIDE_CONTROLS; the progress tick keeps running until onDetach.
     */
    @Override
    public final void stop() {
        if (handler != null) {
            handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        }
    }

    /**
     * Re-arms the four-second HIDE_CONTROLS timer through onPanelHidden rather than cancelling it.
     */
    @Override
    public final void release() {
        onPanelHidden();
    }

    @Override
    public final void onPanelShown() {
        if (handler != null) {
            handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        }
    }

    /**
     * Removing before sending means repeated calls restart one 4000 ms countdown instead of
     * queueing several.
     */
    @Override
    public final void onPanelHidden() {
        if (handler != null) {
            handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
            handler.sendEmptyMessageDelayed(EventType.HIDE_CONTROLS.ordinal(),
                    4000L);
        }

    }

    /**
     * Does nothing without a view. It skips while the activity is in portrait, the dock is shown
     * or the remote player is not shown. Otherwise the control bar is hidden and the player
     * toggled: expanded hides the pull button, collapsed recomputes it, and the right container
     * animates to match.
     */
    @Override
    public final void refresh() {


        new StringBuilder().append(TAG).append("--Tovan");

        if(getView() == null) {
            new StringBuilder().append(TAG).append("--Tovan");
            return;
        }

        if(launcherActivity.portrait
                || playerLayout.dockShown || !launcherActivity.rightContainer.isInRemotePlayer()) {
            new StringBuilder().append(TAG).append("--Tovan");
            new StringBuilder("onSingleTapped()==> isOrientationChangeRestructed: ").append(launcherActivity.portrait);
            new StringBuilder().append(TAG).append("--Tovan");
            new StringBuilder("onSingleTapped()==> isAnimating: ").append(playerLayout.dockShown);
            new StringBuilder().append(TAG).append("--Tovan");
            new StringBuilder("onSingleTapped()==> isInRemotePlayer: ").append(launcherActivity.rightContainer.isInRemotePlayer());
        } else {
            controlLayout.hide();
            final boolean isExpanded = playerLayout.toggleExpansion();
            if(isExpanded) {
                pullButton.setVisibility(View.GONE);
                new StringBuilder().append(TAG).append("--Tovan");
            } else {
                updatePullButtonVisibility("onSingleTapped");
            }
            launcherActivity.animateRightContainer(isExpanded);
        }
    }

    /**
     * Public entry for other components to rerun handleTvContext after calling setTvContext.
     */
    public final void refreshContext() {
        new StringBuilder().append(TAG).append("--Tovan");
        handleTvContext();
    }

    /**
     * Only stores the context; views change on the next handleTvContext. TAD_PVR becomes PVR when
     * feature data is present but lacks DMS_TAD, and it stays TAD_PVR when no feature data exists.
     * TAD_PVR needs a selected device.
     */
    public final void setTvContext(final ScreenId screenId) {
        new StringBuilder().append(TAG).append("--Tovan");
        new StringBuilder("setTvContext()==> ").append(screenId);
        tvContext = screenId;
        if (tvContext == ScreenId.TAD_PVR) {
            final TvFeatures features = getEngine().selectedDevice.getAuthSettings();
            if (features != null && !features.hasDeviceType(DeviceType.DMS_TAD)) {
                // Without TAD support the TV recording is shown as plain PVR.
                tvContext = ScreenId.PVR;
                new StringBuilder().append(TAG).append("--Tovan");
                new StringBuilder("setTvContext()==> reset to ").append(tvContext);
            }
        }
    }

    @Override
    public final void onPrepare() {
    }

    /**
     * Binds the child views from the layout made in onCreateView, so it must follow it. The wow
     * child views are looked up inside wowProgressLayout, so that layout is found first.
     * Orientation margins are applied last, once every view they touch exists.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playbackScrollView = (TadRemotePlaybackScrollView) playerLayout
                .findViewById(R.id.remote_scroll_view);
        playbackScrollView.setOnUserEventListener(this);

        playbackScrollView.indexListener = this;
        dockButton = (Button) playerLayout.findViewById(R.id.dock_button);
        dockButton.setSelected(docked);
        dockButton.setOnClickListener(new RemoteControlClickListener(this));
        final LinearLayout previousProgressView = (LinearLayout) playerLayout
                .findViewById(R.id.progress_bar_layout);
        backButton = (ImageButton) previousProgressView
                .findViewById(R.id.back_button);
        pullButton = (TextView) getView().findViewById(R.id.pull_view);
        pullButton.setOnClickListener(this);
        // Hidden until updatePullButtonVisibility or refresh decides otherwise.
        pullButton.setVisibility(View.GONE);
        new StringBuilder().append(TAG).append("--Tovan");
        nowPlayingLayout = (LinearLayout) previousProgressView
                .findViewById(R.id.remote_progress_bar);
        programStartText = (TextView) nowPlayingLayout
                .findViewById(R.id.program_start_time);
        programEndText = (TextView) nowPlayingLayout
                .findViewById(R.id.program_end_time);
        programProgress = (ProgressBar) nowPlayingLayout
                .findViewById(R.id.program_progrees);

        appNameText = (TextView) previousProgressView
                .findViewById(R.id.remote_app_name);
        wowProgressLayout = (LinearLayout) playerLayout
                .findViewById(R.id.remote_wow_progress_layout);

        wowProgress = (ProgressBar) wowProgressLayout
                .findViewById(R.id.remote_wow_loading);
        wowMessageText = (TextView) wowProgressLayout
                .findViewById(R.id.remote_wow_message_view);

        wowRetryButton = (Button) wowProgressLayout
                .findViewById(R.id.remote_wow_message_view_retry_button);
        wowRetryButton.setOnClickListener(this);
        backButton.setOnClickListener(new RemotePlayerClickListener(this));
        applyOrientationLayout(AppUtils
                .isLandscape(getResources().getConfiguration()));
     }

    /**
     * Adds one minute while progress is below max and schedules the next tick. Example: max 90,
     * progress 89 becomes 90 and a tick is scheduled; on that tick, 90 equals max, so the timer is
     * cleared and the program is reloaded, which starts a new bar. Without a progress bar, both
     * values stay 0 and the reload path runs.
     */
    private void tickProgress() {
        int max = 0;
        int progress = 0;
        if (programProgress != null) {
            progress = programProgress.getProgress();
            max = programProgress.getMax();
            if (progress < max) {
                programProgress.setProgress(progress + 1);
                handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 60000L);
            }
        }
        if (max == progress) {
            handler.removeMessages(MSG_PROGRESS_TICK);
            final String chType = getCurrentChannelType();
            final int nowPlayingItemIndex = currentChannelPosition();
            handleChannelProgram(findChannel(chType,
                    nowPlayingItemIndex));
        }

    }

    /**
     * Position of the settings' current channel (settings.credentials) within the list of type
     * settings.authToken, looked up by CCID. -1 when the device, data manager, channel or type is
     * missing; an engine must exist.
     */
    private int currentChannelPosition() {
        final AppDevice appDevice = getEngine().selectedDevice;
        final TvDataManager tvDataManager = getDataManager();
        if (appDevice != null && tvDataManager != null) {
            final DeviceInfo setting = appDevice.settings;
            final Channel2 selectedChannel = setting.credentials;
            final String chType = setting.authToken;

            if (selectedChannel != null && chType != null) {
                final int position = tvDataManager.getChannelIndex(chType,
                        selectedChannel.getCcid());
                new StringBuilder(" :")
                .append(selectedChannel)
                .append(" ,channelType:")
                .append(chType)
                .append(" ,channelPosition:")
                .append(position);
                return position;
            }
            new StringBuilder("Channel:")
            .append(selectedChannel)
            .append(" ,channelType:")
            .append(chType);
            new StringBuilder().append(TAG).append("--Tovan");
        }
        return -1;
    }

    /**
     * Defaults to 1. A PVR status uses the recording count, and broadcast playback with a known
     * channel type uses the channel count. The local tvContext shadows the field, so the count
     * follows the TV's reported status, not the value set through setTvContext.
     */
    @Override
    public int getCount() {
        final AppEngine appEngine = getEngine();
        int itemCount = 1;
        String chType = null;
        ScreenId tvContext = null;
        if (appEngine != null) {

            final AppDevice appDevice = appEngine.selectedDevice;
            final TvDataManager tvDataManager = getDataManager();
            DeviceInfo setting = null;
            if (appDevice != null) {
                setting = appDevice.settings;
            }
            if (setting != null) {
                tvContext = setting.status;
                chType = setting.authToken;
            }

            if (ScreenId.PVR == tvContext) {
                if(null != tvDataManager) {
                    itemCount = tvDataManager.getRecordingIndex(2);
                }
            } else if(getPlaybackState() == 1 && null != tvDataManager
                    && null != chType) {
                itemCount = tvDataManager.getChannelPosition(chType);
            }
            new StringBuilder("getCount() ," + "tvContext: ").append(tvContext)
            .append("+itemsCount:")
            .append(itemCount);
        }
        return itemCount;
    }

    /**
     * Title of the settings' current channel, or "" when none is set; compared case-insensitively
     * with the local player's getPlayingUdn elsewhere.
     */
    public final String getCurrentChannelName() {
        final AppDevice appDevice = getDeviceManager();
        String chname = "";
        if (appDevice != null) {
            final Channel2 channelItem = appDevice.settings.credentials;
            if (channelItem != null) {
                chname = channelItem.getTitle();
            }
        }
        return chname;
    }

    /**
     * Inflates the player, finds the control bar and its layout, and points the control at the
     * tablet or phone container. Control data saved before recreation is then applied with the
     * full overlay list; on first creation that data is null.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        playerLayout = (PlayerViewAnimationLayout) inflater
                .inflate(R.layout.tad_remote_player_view, container, false);
        contextualControl = (ContextualControl) playerLayout
                .findViewById(R.id.remote_cc);
        controlLayout = (ContextualControlLayout) playerLayout
                .findViewById(R.id.control_layout);
        if (DeviceUtils.isTablet()){
            contextualControl.setLauncherId(R.id.jeeves_layout);
        }
        else {
            contextualControl.setLauncherId(R.id.right_container);
        }

        playerLayout.setOnRemotePlayerEventListener(this);

        // Restore control data saved before a configuration change.
        contextualControl.applyData(savedControlData, this, contextualControl.getOverlayList());

        // Cleared so that a later recreation without a fresh save does not apply old data again.
        savedControlData = null;
        return playerLayout;
    }

    /**
     * Must run before the other lifecycle steps use launcherActivity. The dock button exists only
     * once onActivityCreated has run, hence the check. Registration here is undone in onDetach.
     */
    @Override
    public void onAttach(final android.app.Activity activity) {
        super.onAttach(activity);
        launcherActivity = (JeevesLauncherActivity) activity;
        docked = launcherActivity.isPanelOpen2();

        if (dockButton != null) {
            dockButton.setSelected(docked);
        }
        EventBus.register(handler, OBSERVED_EVENTS);
    }

    /**
     * Every tap is tracked first. Retry resends wake-on-LAN only for a device without
     * JSON_NOTIFICATION and with a non-empty MAC address. Pull opens locally what the TV shows: a
     * channel at the TV's position, or a recording by its id's position, falling back to 0 when
     * not found, and then sets the matching context without refreshing views.
     */
    @Override
    public void onClick(final View view) {
        int itemIndex = 0;
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "RightPanel", -1L);
        switch (view.getId()) {
        case R.id.remote_wow_message_view_retry_button:
            wowRetryButton.setVisibility(View.GONE);
            wowProgress.setVisibility(View.VISIBLE);
            wowMessageText.setVisibility(View.VISIBLE);
            // Resend the wake-on-LAN packets if the TV has a MAC address and
            // no JSON notification capability yet.
            final AppDevice retryDevice = getDeviceManager();
            if (retryDevice != null) {
                final TvDevice dbDevice = retryDevice.dbDevice;
                final String macAddress = dbDevice.mac;
                new StringBuilder("retrySendingWOWPackets() called, dbDevice:").append(dbDevice)
                .append(",dbDeviceMacAddress:").append(macAddress);
                if (!retryDevice.hasCapability(ServiceType.JSON_NOTIFICATION)
                        && macAddress != null && !macAddress.isEmpty()) {
                    launcherActivity.sendWakeOnLan(retryDevice);
                }
            }
            break;
        case R.id.pull_view:
            new StringBuilder().append(TAG).append("--Tovan");
            final AppDevice appDevice = getEngine().selectedDevice;
            if (appDevice != null) {

                final TvDataManager tvDataManager = getDataManager();

                final ItemListSelection itemIndexModel = appDevice.tadState;
                final ItemListType itemListType = itemIndexModel.channelListItem.type;
                final String nowPlayingItemCCID = itemIndexModel.channelListItem.itemId;
                new StringBuilder().append(TAG).append("--Tovan");
                new StringBuilder("onClick()==> Stream URL: ").append(
                        itemIndexModel.favoriteListItem.name);
                new StringBuilder().append(TAG).append("--Tovan");
                new StringBuilder("onClick()==> Now URL: ").append(
                        itemIndexModel.channelListItem.name);
                final String chType = getCurrentChannelType();
                if (itemListType == ItemListType.CHANNEL) {
                    new StringBuilder().append(TAG).append("--Tovan");
                    final String format = "onClick()==> CHANNEL : ";
                    new StringBuilder(format).append(chType).append(" , ")
                    .append(nowPlayingItemCCID);

                    if (chType != null) {
                        final int position = currentChannelPosition();
                        // A negative position leaves itemIndex at its initial 0, so the first
                        // channel is launched.
                        if (position < 0) {
                            new StringBuilder().append(TAG).append("--Tovan");
                            new StringBuilder("onClick()==> ")
                            .append("nowPlayingItemIndex = ")
                            .append(position)
                            .append(" , change to 0 !!");
                        } else {
                            itemIndex = position;
                        }
                        launcherActivity.launchLocalTadChannel(chType, itemIndex, true);
                        setTvContext(ScreenId.WATCH_BC);
                    } else {
                        new StringBuilder().append(TAG).append("--Tovan");
                        itemIndex = -1;
                    }
                } else if (itemListType == ItemListType.PVR_RECORDING) {
                    new StringBuilder().append(TAG).append("--Tovan");
                    final int recordingPosition = tvDataManager != null
                            ? tvDataManager.getRecordingPosition(nowPlayingItemCCID) : -1;
                    if (recordingPosition >= 0) {
                        itemIndex = recordingPosition;
                    }
                    launcherActivity.showRecording(itemIndex);
                    setTvContext(ScreenId.WATCH_BC_RECORDINGSTATE);
                } else {
                    itemIndex = -1;
                }
                new StringBuilder("Pull channel/recording " +
                        "itemListType:").append( itemListType)
                        .append(",nowPlayingItemCCID:").append(nowPlayingItemCCID)
                        .append("\n chType:").append(chType).append(",nowPlayingItemIndex:")
                        .append(itemIndex);

                Analytics.trackEvent(EventCategory.UI_USER_ACTION,
                        EventAction.UI_PULL, "TADPull", -1L);

            }
            break;
        default:
            break;
        }
    }

    /**
     * The data is kept in a field, not in outState, so only this instance's next onCreateView can
     * reapply it.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (contextualControl != null) {
            // Keep the current control data for restoring after recreation.
            savedControlData = contextualControl.getData();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientationLayout(landscape);
    }

    /**
     * Both pending message types are removed and the handler is unregistered before the superclass
     * detaches, so no queued message reaches a detached fragment.
     */
    @Override
    public void onDetach() {
        if (handler != null) {
            handler.removeMessages(EventType.HIDE_CONTROLS.ordinal());
        }

        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS_TICK);
        }

        EventBus.unregister(handler, OBSERVED_EVENTS);

        super.onDetach();
    }

    /**
     * Every start refreshes views and controls, so the panel matches the TV's state after the
     * fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        new StringBuilder().append(TAG).append("--Tovan");
        handleTvContext();
    }
}
