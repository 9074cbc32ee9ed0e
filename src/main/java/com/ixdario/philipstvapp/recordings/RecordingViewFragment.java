/*
 * Shows the saved and scheduled recordings of the selected TV and opens, plays or deletes them on
 * tap. Phones get one ExpandableGridView fed by RecordingsListAdapter. Other devices get a
 * GridView of saved recordings with RecordingGridAdapter next to a ListView of scheduled ones with
 * ScheduledRecordingAdapter, and each path leaves the other path's fields null. onStart hands the
 * current TvDataManager to the adapters and registers the handler for RECORDING_EVENTS, onStop
 * unregisters it, and handleMessage refreshes adapters and empty-state views in between. Taps and
 * long taps become a list selector and a position that go to TvDataManager and the launcher
 * activity.
 */
package com.ixdario.philipstvapp.recordings;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.ConflictInfo;
import com.ixdario.philipstvapp.epg.RecordingConflictDialog;
import com.ixdario.philipstvapp.epg.RecordingScheduler;
import com.ixdario.philipstvapp.epg.ResultCallback;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.DeviceType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelEventListener;
import com.ixdario.philipstvapp.tvdata.EpgMode;
import com.ixdario.philipstvapp.tvdata.ItemListType;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.HeightAnimation;
import com.ixdario.philipstvapp.widgets.ExpandableGridView;

public class RecordingViewFragment extends BaseMainFragment implements Handler.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, RecordingActionListener, RecordingTileListener {
    private static final String TAG = RecordingViewFragment.class.getSimpleName();

    /**
     * Each of these arrives in handleMessage through the handler while the fragment is between
     * onStart and onStop; an event not listed here is never delivered, so a new case in
     * handleMessage also needs an entry here.
     */
    private static final EventType[] RECORDING_EVENTS = {EventType.RECORD_LIST_RECEIVED,
            EventType.RECORDING_LIST_REFETCH, EventType.TVC_EPG_SOURCE_UPDATED,
            EventType.RECORDINGS_CONFLICTED, EventType.TAD_PLAY_POSITION_CHANGED,
            EventType.TAD_STREAMING_ITEM_UPDATED};

    /**
     * Set in onAttach by a cast, so the hosting activity must be a JeevesLauncherActivity; every
     * details, playback and dialog call goes through it.
     */
    JeevesLauncherActivity launcherActivity;

    // View elements
    private GridView recordGridView;
    /**
     * Non-phone layout only; it stays null on phones, which is why every refresh checks it before
     * calling notifyDataSetChanged.
     */
    private RecordingGridAdapter recordAdapter;
    private ListView scheduledListView;
    private ScheduledRecordingAdapter scheduledAdapter;
    private TextView savedRecordingError;
    private TextView scheduledRecordingError;
    private TextView manualTitle;
    /**
     * Phone layout only; cleared again in onDestroyView.
     */
    ExpandableGridView recordingsGrid;
    RecordingsListAdapter savedRecordingsAdapter;

    ImageView diskIcon;
    ProgressBar diskSpaceProgress;
    TextView diskContent;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so
     * EventBus messages and the posted disk-status runnable run on that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * Switches between the saved-recordings grid and its empty-message text based on
     * dataManager.getRecordingIndex(2); a null data manager counts as zero, so the message shows.
     * Key 2 is the one onAction and onItemAction use for taps on the grid. It acts only when
     * savedRecordingError exists, which is in the non-phone layout where recordGridView is set
     * too, so on phones it changes nothing.
     */
    private void updateSavedRecordingsState(TvDataManager dataManager) {
        int recordingsCount = dataManager != null ? dataManager.getRecordingIndex(2) : 0;
        if (recordingsCount > 0) {
            // Recording list is filled. If this was not the case before, the "noRec" textView was being shown
            // and needs to be hidden
            if (savedRecordingError != null) {
                savedRecordingError.setVisibility(View.GONE);
                recordGridView.setVisibility(View.VISIBLE);
            }
        } else {
            // no items in recording
            if (savedRecordingError != null) {
                savedRecordingError.setVisibility(View.VISIBLE);
                recordGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls onError on the take-away-display listener only when the device's take-away state
     * refers to an item with an id whose type is PVR_RECORDING; a null device, null tadState or
     * missing capability leaves everything as it is.
     */
    private static void refreshPvrTakeAway(AppDevice device) {
        if (device != null && device.tadState != null && device.tadState.favoriteListItem.itemId != null && device.tadState.favoriteListItem.type == ItemListType.PVR_RECORDING) {
            ChannelEventListener tadChannelListener = (ChannelEventListener)device.getCapability(ServiceType.TAKE_AWAY_DISPLAY);
            if (tadChannelListener != null) {
                tadChannelListener.onError();
            }
        }
    }

    /**
     * Shows a ManualRecordingFragment through the launcher activity's support FragmentManager
     * under the tag "manual_recording_dialog", the same tag removeManualRecordingFragment looks
     * up. Any exception from show() or dismiss() is swallowed by the catch below.
     */
    static void showManualRecordingDialog(RecordingViewFragment fragment) {
        ManualRecordingFragment dialog = new ManualRecordingFragment();
        if (fragment.launcherActivity == null) {
            if (dialog.isAdded() && !dialog.isHidden()) {
                dialog.dismiss();
            }
        } else {
            FragmentManager fm = fragment.launcherActivity.getSupportFragmentManager();
            try {
                if (!dialog.isAdded()) {
                    dialog.show(fm, "manual_recording_dialog");
                } else if (!dialog.isHidden()) {
                    dialog.dismiss();
                    fragment.removeManualRecordingFragment("manual_recording_dialog");
                }
            } catch (Exception e) {
                // show() failed once the state was saved: nothing was added, so there is nothing to dismiss
            }
        }
    }

    // Makes the children of the clicked group visible and adds their expand animations to the set
    static void animateGroupChildren(RecordingViewFragment fragment, int groupPosition, int firstChild, AnimationSet set) {
        // The loop runs from firstChild up to, but not including, childrenCount + firstChild - 2:
        // with 5 children and firstChild 3, lastChild is 6, so views 3, 4 and 5 are animated,
        // which is the children count minus two.
        int lastChild = fragment.savedRecordingsAdapter.getChildrenCount(groupPosition) + firstChild - 2;
        for (; firstChild < lastChild; firstChild++) {
            View childAt = fragment.recordingsGrid.getChildAt(firstChild);
            // getChildAt counts only attached views, so a position past the last visible row
            // returns null and the remaining children are left unanimated.
            if (childAt == null) {
                break;
            }
            childAt.setVisibility(View.VISIBLE);
            // Each child grows from height 0 to its measured height over 200 ms, so it must
            // already have been measured when this runs.
            Animation animation = new HeightAnimation(childAt, true, 0,
                    childAt.getMeasuredHeight());
            set.addAnimation(animation);
            animation.setDuration(200L);
            animation.setAnimationListener(new ClearAnimationListener(childAt));
        }
    }

    /**
     * Finds the dialog by tag and removes it, then runs executePendingTransactions so the removal
     * is done before this returns rather than on a later pass. It does nothing once the fragment
     * has no activity or when no fragment has that tag.
     */
    private void removeManualRecordingFragment(String fTag) {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ManualRecordingFragment fragment = (ManualRecordingFragment) fm.findFragmentByTag(fTag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
            fm.executePendingTransactions();
        }
    }

    /**
     * The same empty-state switch as for saved recordings, but for key 0, the key scheduled-list
     * taps use, toggling scheduledListView and its error text; on phones both are null and nothing
     * changes.
     */
    private void updateScheduledRecordingsState(TvDataManager dataManager) {
        int recordingsCount = dataManager != null ? dataManager.getRecordingIndex(0) : 0;
        if (recordingsCount > 0) {
            if (scheduledRecordingError != null) {
                scheduledRecordingError.setVisibility(View.GONE);
                scheduledListView.setVisibility(View.VISIBLE);
            }
        } else {
            // no items in recording
            if (scheduledRecordingError != null) {
                scheduledRecordingError.setVisibility(View.VISIBLE);
                scheduledListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the non-phone grid has a variable column count, taken from the record_grid_land or
     * record_grid_port integer resource.
     */
    private void updateGridColumns(boolean landscape) {
        if (!DeviceUtils.isPhone() && recordGridView != null) {
            int cols = landscape ? getResources().getInteger(R.integer.record_grid_land) : getResources().getInteger(R.integer.record_grid_port);
            recordGridView.setNumColumns(cols);
        }
    }

    /**
     * The manual-recording entry is enabled only when recording is supported and the selected
     * device exposes JSON_NOTIFICATION; otherwise it is disabled and greyed with
     * rec_schedule_disabled. With no engine or no selected device it returns early and keeps the
     * previous state. It runs from onActivityCreated, onResume and on TVC_EPG_SOURCE_UPDATED.
     */
    private void updateManualButton() {
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine == null) {
            return;
        }
        AppDevice device = appEngine.selectedDevice;
        if (device == null) {
            return;
        }
        boolean enable = RecordingScheduler.isRecordingSupported() && device.hasCapability(ServiceType.JSON_NOTIFICATION);
        manualTitle.setEnabled(enable);
        if(enable) {
            manualTitle.setTextColor(Color.BLACK);
        } else {
            manualTitle.setTextColor(AppUtils.getColor(getResources(), R.color.rec_schedule_disabled));
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return com.ixdario.philipstvapp.infra.ScreenId.RECORD_OVERVIEW;
    }

    /**
     * Deletes one recording. item picks the list (0 means saved, key 2; any other value means
     * scheduled, key 0) and group is the position in it. Without a data manager, engine, selected
     * device or device settings it does nothing.
     */
    @Override
    public final void onAction(int item, int group) {
        new StringBuilder("onItemCancelClicked()==>groupPosition: ").append(item).append(" ,childPosition: ").append(group);
        TvDataManager dataManager = getDataManager();
        AppEngine appEngine = getEngine();
        if (dataManager == null  || appEngine == null) {
            return;
        }
        AppDevice selectedDevice = appEngine.selectedDevice;
        if (selectedDevice == null || selectedDevice.settings == null) {
            return;
        }
        // Without the JSON_NOTIFICATION capability the user is asked to turn the TV on and nothing
        // is deleted.
        if (selectedDevice.getCapability(ServiceType.JSON_NOTIFICATION) == null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.player_turn_on_tv)
                    .setPositiveButton(R.string.cxc_ok, new CancelDialogListener(this)).create();
            dialog.show();
        } else {
            Recording item_delete;
            // The item is read before it is deleted locally, and the same object then goes to the
            // scheduler to unschedule. Afterwards every adapter that exists is refreshed so the
            // removed row disappears.
            if (item == 0) {
                item_delete = dataManager.getScheduledItem(group, 2, false);
                dataManager.deleteScheduledItem(item_delete, 2);
            } else {
                item_delete = dataManager.getScheduledItem(group, 0, false);
                dataManager.deleteScheduledItem(item_delete, 0);
            }
            appEngine.recordingScheduler.unscheduleRecording(item_delete, null);
            if (savedRecordingsAdapter != null) {
                savedRecordingsAdapter.notifyDataSetChanged();
            }
            if (recordAdapter != null) {
                recordAdapter.notifyDataSetChanged();
            }
            if (scheduledAdapter != null) {
                scheduledAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onResult(boolean connected, int freeSpace) {
        new StringBuilder("onHardDiskStatusReceived()==>isConncted: ").append(connected).append(", freeSpace: ").append(freeSpace);
        // Handler.post moves the disk-status view updates onto the handler's looper, whatever
        // thread delivered the result.
        handler.post(new HardDiskStatusRunnable(this, freeSpace, connected));
    }

    /**
     * Expands a group in the phone grid. restrictDrawing and the clicked group are set first. Then
     * the visible index of child 2 of the group is found from its packed position, its flat
     * position and the first visible position: for example, flat 14 with first visible 10 gives 4.
     * The pre-draw listener is added before setExpanded, so it runs on the next pass after the
     * adapter has changed. Returns false.
     */
    @Override
    public final boolean onViewClick(View v, int groupPosition) {
        recordingsGrid.restrictDrawing = true;
        ViewTreeObserver viewTreeObserver = recordingsGrid.getViewTreeObserver();
        recordingsGrid.setClickedGroup(v);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(groupPosition, 2);
        int flatPositonForChild = recordingsGrid.getFlatListPosition(packedPositionForChild);
        int visiblePositionOfFlatPosition = flatPositonForChild - recordingsGrid.getFirstVisiblePosition();
        viewTreeObserver.addOnPreDrawListener(new SlideInPreDrawListener(this, groupPosition, visiblePositionOfFlatPosition, viewTreeObserver));
        RecordingsListAdapter recordingsListAdapter = savedRecordingsAdapter;
        recordingsListAdapter.setExpanded(groupPosition);
        return false;
    }

    /**
     * Opens details for a tapped recording, using the same list selection as onAction. A position
     * with no item is ignored.
     */
    @Override
    public final void onItemAction(int item, int group) {
        new StringBuilder().append(TAG).append("--Arlo");
        new StringBuilder("onItemClicked(2)==> ").append(item).append(" ,").append(group);
        TvDataManager dataManager = getDataManager();
        if (dataManager == null) {
            return;
        }
        Recording item_click;
        if(item == 0) {
            item_click = dataManager.getScheduledItem(group, 2, false);
        } else {
            item_click = dataManager.getScheduledItem(group, 0, false);
        }
        if (item_click == null) {
            return;
        }
        // Check if this is a failed recording. Failed recording item's details must not be shown
        boolean failedRecording = item_click.status >= 3
                && item_click.status <= 5;

        if (failedRecording) {
            new StringBuilder("Failed recording ").append(item_click.getTitle());
        } else {
            // Get the channel details
            String serviceId = dataManager.getChannelIdOf(item_click.channelId);
            // When the channel id does not resolve to a service id, or no channel matches, details
            // still open, but with a null service id and a null channel.
            if (serviceId != null) {
                Channel2 selectedChannel = dataManager.findChannelByCcid(serviceId, item_click.channelId);
                if (selectedChannel != null) {
                    new StringBuilder().append(TAG).append("--Arlo");
                    new StringBuilder("onItemClicked(2)==> onRecordingDetailsRequest(").append(serviceId).append(")");
                    launcherActivity.showRecordingDetails(serviceId, selectedChannel, item_click, group);
                } else {
                    launcherActivity.showRecordingDetails(null, null, item_click, group);
                    new StringBuilder("Channel item(BC) does not exist's for ").append(item_click.getTitle());
                }
            } else {
                launcherActivity.showRecordingDetails(null, null, item_click, group);
                new StringBuilder("Channel type(BC) does not exist for ").append(item_click.getTitle());
            }
        }
    }

    /**
     * Long press on a phone tile. DMS_TAD is checked first, so a device reporting both DMS_TAD and
     * PVR gets showRecording, and PVR alone gets playRecordingAt. Only group is used as the
     * position. Nothing happens without auth settings or a data manager.
     */
    @Override
    public final void onTileLongClick(int item, int group) {
        new StringBuilder().append(TAG).append("--Arlo");
        new StringBuilder("onItemLongClick(2)==> ").append(item).append(" ,").append(group);
        AppEngine appEngine = getEngine();
        if (appEngine == null || appEngine.selectedDevice == null) {
            return;
        }
        TvFeatures authSettings = appEngine.selectedDevice.getAuthSettings();
        if(authSettings != null) {
            if (authSettings.hasDeviceType(DeviceType.DMS_TAD)) {
                new StringBuilder().append(TAG).append("--Arlo");
                if (getDataManager() != null) {
                    launcherActivity.showRecording(group);
                }
            } else if (authSettings.hasDeviceType(DeviceType.PVR)) {
                new StringBuilder().append(TAG).append("--Arlo");
                if (getDataManager() != null) {
                    launcherActivity.playRecordingAt(group);
                }
            }
        } else {
            new StringBuilder().append(TAG).append("--Arlo");
        }
    }

    /**
     * Runs on the handler's looper for each registered event, with msg.what mapped back to an
     * EventType. It returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        EventType eventType = EventType.fromValue(msg.what);
        switch (eventType) {
            case RECORD_LIST_RECEIVED:
                if (savedRecordingsAdapter != null) {
                    // refresh the list
                    savedRecordingsAdapter.notifyDataSetChanged();
                }
                if (recordAdapter != null) {
                    // refresh the list
                    recordAdapter.notifyDataSetChanged();
                }
                if (scheduledAdapter != null) {
                    scheduledAdapter.notifyDataSetChanged();
                }
                // After the refresh, the empty-state views are recomputed; on phones the error
                // views are null, so these calls change nothing.
                updateSavedRecordingsState(getDataManager());
                updateScheduledRecordingsState(getDataManager());
                break;
            case RECORDING_LIST_REFETCH:
                TvDataManager dataManager = getDataManager();
                if (dataManager != null) {
                    // This event only asks the data manager for an update; the adapters are not
                    // touched here.
                    dataManager.requestChannelUpdate();
                }
                break;
            case TVC_EPG_SOURCE_UPDATED:
                updateManualButton();
                break;
            case RECORDINGS_CONFLICTED:
                // Only a ConflictInfo payload opens the conflict dialog; any other obj falls
                // through to break.
                if (msg.obj instanceof ConflictInfo) {
                    ConflictInfo cInfo = (ConflictInfo) msg.obj;
                    RecordingConflictDialog.showConflictDialog(launcherActivity, cInfo);
                    return false;
                }
                break;
            case TAD_STREAMING_ITEM_UPDATED:
                AppEngine appEngine = AppEngine.getInstance();
                refreshPvrTakeAway(appEngine.selectedDevice);
                if (savedRecordingsAdapter != null) {
                    savedRecordingsAdapter.notifyDataSetChanged();
                }
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
                break;
            case TAD_PLAY_POSITION_CHANGED:
                if (savedRecordingsAdapter != null) {
                    // msg.obj must be an Integer, because it is cast and unboxed into the
                    // adapter's progress before the redraw.
                    savedRecordingsAdapter.progress = (Integer)msg.obj;
                    savedRecordingsAdapter.notifyDataSetChanged();
                }
                if (recordAdapter != null) {
                    recordAdapter.progress = (Integer)msg.obj;
                    recordAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // manualTitle was set in onCreateView, which runs before onActivityCreated.
        manualTitle.setOnClickListener(new FragmentClickListener(this));
        updateManualButton();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        launcherActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the grid column count for the new orientation; on phones this does nothing.
        updateGridColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recording_view_fragment, container, false);

        // The same id, record_grid, is cast to ExpandableGridView on phones and to GridView
        // elsewhere, so each layout variant must declare the matching view type.
        if (DeviceUtils.isPhone()) {
            recordingsGrid = (ExpandableGridView)view.findViewById(R.id.record_grid);
            savedRecordingsAdapter = new RecordingsListAdapter(getActivity());
            savedRecordingsAdapter.helper = this;
        } else {
            recordGridView = (GridView)view.findViewById(R.id.record_grid);
            recordAdapter = new RecordingGridAdapter(getActivity());
            // This is needed for receiving item's click and long click event
            recordGridView.setOnItemClickListener(this);
            recordGridView.setOnItemLongClickListener(this);
            recordGridView.setAdapter(recordAdapter);
            // saved recordings
            savedRecordingError = (TextView)view.findViewById(R.id.saved_rec_error);

            // Scheduled Recordings
            scheduledListView = (ListView)view.findViewById(R.id.scheduled_record_grid);
            scheduledAdapter = new ScheduledRecordingAdapter(getActivity());
            scheduledAdapter.listener = this;
            scheduledListView.setAdapter(scheduledAdapter);
            // This is needed for receiving item's click event
            scheduledListView.setOnItemClickListener(this);
            scheduledRecordingError = (TextView)view.findViewById(R.id.scheduled_rec_error);
        }
        // The disk views and manualTitle are looked up in both layouts, so each layout variant
        // must contain them.
        diskIcon = (ImageView)view.findViewById(R.id.disk_icon);
        diskSpaceProgress = (ProgressBar)view.findViewById(R.id.disk_space_progress);

        // Manual
        manualTitle = (TextView)view.findViewById(R.id.manual_title);
        diskContent = (TextView)view.findViewById(R.id.disk_content);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops the phone grid reference together with its view; the other view fields keep
        // pointing at the old views until the next onCreateView.
        recordingsGrid = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        new StringBuilder().append(TAG).append("--Arlo");
        if (adapter instanceof GridView) {
            onItemAction(0, position);
        } else {
            onItemAction(1, position);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
        new StringBuilder().append(TAG).append("--Arlo");
        AppEngine appEngine = getEngine();
        if (appEngine == null || appEngine.selectedDevice == null) {
            return false;
        }
        TvFeatures authSettings = appEngine.selectedDevice.getAuthSettings();
        if(authSettings != null) {
            if (authSettings.hasDeviceType(DeviceType.DMS_TAD)) {
                new StringBuilder().append(TAG).append("--Arlo");
                if (getDataManager() != null) {
                    launcherActivity.showRecording(position);
                    return true;
                }
            } else if (authSettings.hasDeviceType(DeviceType.PVR)) {
                new StringBuilder().append(TAG).append("--Arlo");
                if (getDataManager() != null) {
                    launcherActivity.playRecordingAt(position);
                    return true;
                }
            }
        } else {
            new StringBuilder().append(TAG).append("--Arlo");
        }
        return false;
    }

    /**
     * Refreshes data and views each time the fragment resumes. It asks for a channel update and
     * redraws the adapters. When recording is supported, it also syncs recordings with the TV and
     * loads the list with this fragment as its ResultCallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Checking for update to add pending recordings to main list
        TvDataManager dataManager = getDataManager();
        if(dataManager != null) {
            dataManager.requestChannelUpdate();
        }  

        if (savedRecordingsAdapter != null) {
            // refresh the list
            savedRecordingsAdapter.notifyDataSetChanged();
        }
        if (recordAdapter != null) {
            // refresh the list
            recordAdapter.notifyDataSetChanged();
        }
        if (scheduledAdapter != null) {
            scheduledAdapter.notifyDataSetChanged();
        }
        AppEngine appEngine = AppEngine.getInstance();
        AppDevice appDevice = null;
        if (appEngine != null) {
            appDevice = appEngine.selectedDevice;
            if (appDevice != null) {
                TvDevice dbDevice = appDevice.dbDevice;
                RecordingScheduler recordingScheduler = appEngine.recordingScheduler;
                // dbDevice is read without a null check, so a selected device must carry one.
                EpgMode dbDeviceEpgMode = dbDevice.epgSource;
                if (RecordingScheduler.isRecordingSupported()) {
                    // Sync with TV
                    recordingScheduler.syncRecordings();
                    RecordingScheduler.loadRecordingList(this);
                } else if (EpgMode.isBroadcast(dbDeviceEpgMode)) {
                    // Without recording support on a broadcast EPG source, the disk icon and space
                    // bar are hidden but still take their layout space.
                    diskIcon.setVisibility(View.INVISIBLE);
                    diskSpaceProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
        updateManualButton();
        // appDevice stays null when no engine exists, and refreshPvrTakeAway accepts null.
        refreshPvrTakeAway(appDevice);
    }

    /**
     * Binds the current data manager to whichever adapters this layout created. The non-phone
     * branch relies on onCreateView having built recordAdapter and scheduledAdapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        launcherActivity.setTopBarTitleFromMenu(Screen.RECORDINGS);
        TvDataManager dataManager = getDataManager();
        if (savedRecordingsAdapter != null) {
            savedRecordingsAdapter.dataManager = dataManager;
            recordingsGrid.setAdapter(savedRecordingsAdapter);
        } else {
            recordAdapter.source = dataManager;
            scheduledAdapter.source = dataManager;
            
            updateScheduledRecordingsState(getDataManager());
            updateSavedRecordingsState(getDataManager());
        }
        updateGridColumns(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE);
        // Registration comes last, so no event reaches handleMessage before the adapters have
        // their data manager; onStop undoes it.
        EventBus.register(handler, RECORDING_EVENTS);
    }

    @Override
    public void onStop() {
        EventBus.unregister(handler, RECORDING_EVENTS);
        super.onStop();
    }
}
