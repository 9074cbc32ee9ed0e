package com.ixdario.philipstvapp;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdario.philipstvapp.appboarding.AppBoardingOverlay;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.base.LifecycleListener;
import com.ixdario.philipstvapp.framework.BrowseItem;
import com.ixdario.philipstvapp.framework.LeftPanel;
import com.ixdario.philipstvapp.framework.MainMenuItem;
import com.ixdario.philipstvapp.framework.MenuOption;
import com.ixdario.philipstvapp.framework.OverScrollView;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.AppInfraBinder;
import com.ixdario.philipstvapp.infra.AppInfraService;
import com.ixdario.philipstvapp.keyboard.TVKeyBoard;
import com.ixdario.philipstvapp.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp.appsettings.TVPair;
import com.ixdario.philipstvapp.appsettings.AppLockDialogue;
import com.ixdario.philipstvapp.debug.DevInfoDialog;
import com.ixdario.philipstvapp.gcm.GcmPendingRequest;
import com.ixdario.philipstvapp.gcm.GcmRegisterTask;
import com.ixdario.philipstvapp.gcm.GcmRegistrar;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.base.BasePlayerFragment;
import com.ixdario.philipstvapp.cutv.CutvDetails;
import com.ixdario.philipstvapp.cutv.CutvFragment;
import com.ixdario.philipstvapp.epg.RecordingDetails;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.recordings.RecordingViewFragment;
import com.ixdario.philipstvapp.remotecontrol.RemoteControlFragment;
import com.ixdario.philipstvapp.remotecontrol.RemoteNotification;
import com.ixdario.philipstvapp.request.LaunchActivityRequest2;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.LocalPlayerFragment;
import com.ixdario.philipstvapp.simplyshare.RemotePlayerFragment;
import com.ixdario.philipstvapp.streaming.TADRemotePlayerFragment;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvguide.ChannelDetails;
import com.ixdario.philipstvapp.vod.VodDetails;
import com.ixdario.philipstvapp.vod.VodFragment;
import com.ixdario.philipstvapp.watchlater.WatchLaterFragment;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.widgets.EventNotification;
import com.ixdario.philipstvapp.widgets.PanelController;
import com.ixdario.philipstvapp.widgets.PanelCallbacks;
import com.ixdario.philipstvapp.widgets.RightContainerLayout;
import com.ixdario.philipstvapp.widgets.ThreePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main activity: hosts the shell (a ThreePanel with the left menu panel, the main panel with
 * the TopBar and the screen in R.id.main_container, and the right container), binds the AppEngine and
 * switches between the main screens when a menu item is chosen.
 */
public class JeevesLauncherActivity extends BaseFragmentActivity implements PanelCallbacks {

    private static final String TAG = JeevesLauncherActivity.class.getSimpleName();

    private static final String LEFT_PANEL_TAG = LeftPanel.class.getSimpleName();

    private static JeevesLauncherActivity instance = null;

    /** Hue lights as "id,bridge,desc,prio" strings. */
    public static List instances = new ArrayList();

    public ThreePanel threePanel;
    public TopBar topBar;
    public OverScrollView overScrollView;
    public RightContainerLayout rightContainer;
    public EventNotification eventNotification;
    public FragmentManager fragmentManager;
    /** The player's control bar and the remote control overlay, shown over the player screens. */
    public PanelController controlBar;
    public PanelController remoteControl;

    public boolean portrait = true;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean isRemoteControlIntent = false;
    public boolean showingDetails = false;
    public boolean pairingPending = false;

    private boolean panelOpen = false;
    public boolean contentPlaying = false;
    private boolean engineBound = false;

    /** Events this activity handles while in front: a launch request from the TV, the developer dialog, the TV's
     *  context. */
    private static final EventType[] LAUNCHER_EVENTS = { EventType.PROMPT_USER_DIALOG, EventType.APP_DEVELOPER_MODE,
            EventType.TVC_CONTEXT_CHANGED };
    private final Handler launcherEvents = new Handler(this);

    public static JeevesLauncherActivity getInstance() {
        return instance;
    }

    public static TvDataManager getTvDataManager() {
        return getDataManagerFromEngine();
    }

    /** Clears the static state kept across screens. */
    public static void initStatics() {
        instances.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.jeeves_launcher);

        fragmentManager = getSupportFragmentManager();
        threePanel = (ThreePanel) findViewById(R.id.three_panel);
        topBar = (TopBar) findViewById(R.id.top_bar);
        overScrollView = (OverScrollView) findViewById(R.id.over_scroll_view);
        rightContainer = (RightContainerLayout) findViewById(R.id.right_container);
        eventNotification = (EventNotification) findViewById(R.id.event_notification);
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        threePanel.setPanelChangeListener(this);
        controlBar = new com.ixdario.philipstvapp.simplyshare.PlayerControlBar(this, R.id.local_controls);
        remoteControl = new com.ixdario.philipstvapp.simplyshare.PlayerControlBar(this, R.id.control_layout);

        if (fragmentManager.findFragmentByTag(LEFT_PANEL_TAG) == null) {
            fragmentManager.beginTransaction().replace(R.id.left_frame, new LeftPanel(), LEFT_PANEL_TAG)
                    .commit();
        }

        engineBound = bindService(new Intent(this, AppEngine.class), this, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AppInfraService.class), this, Context.BIND_AUTO_CREATE);

        isRemoteControlIntent = "remote_control_notification".equals(getIntent().getStringExtra("intent_indentifier"));

        // The app lock, when set, asks for its PIN before the app can be used.
        if (savedInstanceState == null && Preferences.getBoolean(SettingKey.BOOL_APP_LOCK)) {
            new AppLockDialogue().show(fragmentManager, Screen.APPLOCK_LAUNCH_MODE.name());
        }
        // The registration token for push messages (GCM); the TV gets it when the app registers with it.
        GcmRegistrar registrar = GcmRegistrar.getInstance();
        registrar.context = getApplicationContext();
        new GcmRegisterTask(registrar).execute();
    }

    /** AppInfraService is bound too: it gets this activity for its dialogs, and the engine starts its services. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof AppInfraBinder) {
            ((AppInfraBinder) binder).service.launcherActivity = this;
            EventBus.post(EventType.JA_INFRA_SERVICE_READY);
        } else {
            super.onServiceConnected(name, binder);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isRemoteControlIntent = "remote_control_notification".equals(intent.getStringExtra("intent_indentifier"));
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (isRemoteControlIntent) {
            runOnUiThread(new ActivityRefreshTask(this)); // opened from the remote's notification or widget
        }
        EventBus.register(launcherEvents, LAUNCHER_EVENTS);
        EventBus.register(recordingOutcomes, RECORDING_OUTCOMES);
    }

    @Override
    public void onPause() {
        paused = true;
        EventBus.unregister(launcherEvents, LAUNCHER_EVENTS);
        EventBus.unregister(recordingOutcomes, RECORDING_OUTCOMES);
        super.onPause();
    }

    /** What became of a recording away from its screen: told in the notification banner. */
    private static final EventType[] RECORDING_OUTCOMES = {EventType.SCHEDULE_RECORDING_FAILED,
            EventType.UNSCHEDULE_RECORDING_FAILED, EventType.HARD_DISK_FULL, EventType.HARD_DISK_NOT_CONNECTED};

    private final android.os.Handler recordingOutcomes = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String text;
            com.ixdario.philipstvapp.events.AppEvent kind;
            switch (EventType.fromValue(msg.what)) {
                case SCHEDULE_RECORDING_FAILED:
                    text = getString(R.string.notify_rec_schedule_failed, msg.obj);
                    kind = com.ixdario.philipstvapp.events.AppEvent.SCHEDULE_RECORDING_FAILED;
                    break;
                case UNSCHEDULE_RECORDING_FAILED:
                    text = getString(R.string.notify_rec_unschedule_failed, msg.obj);
                    kind = com.ixdario.philipstvapp.events.AppEvent.UN_SCHEDULE_RECORDING_FAILED;
                    break;
                case HARD_DISK_FULL:
                    text = getString(R.string.recordings_disk_full);
                    kind = com.ixdario.philipstvapp.events.AppEvent.HDD_ERROR;
                    break;
                default:
                    text = getString(R.string.recordings_no_drive);
                    kind = com.ixdario.philipstvapp.events.AppEvent.HDD_ERROR;
                    break;
            }
            EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD,
                    new com.ixdario.philipstvapp.events.BaseEventSource(text, kind));
            return true;
        }
    });

    @Override
    public void onStop() {
        stopped = true;
        if (getDeviceManagerFromEngine() != null) {
            RemoteNotification.show(this); // the remote's keys stay at hand while the app is away
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (engineBound) {
            unbindService(this);
            engineBound = false;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Back goes up a sub menu of the open left panel, closes an open side panel, then leaves the screen in main. */
    @Override
    public void onBackPressed() {
        // The search help (AppBoardingRunnable puts it over the whole app, on the back stack) closes first.
        if (fragmentManager.findFragmentByTag(AppBoardingOverlay.class.getSimpleName()) != null) {
            fragmentManager.popBackStack();
            return;
        }
        Fragment leftPanel = fragmentManager.findFragmentByTag(LEFT_PANEL_TAG);
        if (threePanel != null && threePanel.isLeftPanelOpen() && leftPanel instanceof LeftPanel
                && ((LeftPanel) leftPanel).navigateBack()) {
            return;
        }
        if (threePanel != null && (threePanel.isLeftPanelOpen() || threePanel.isRightPanelOpen())
                && fragmentManager.findFragmentById(R.id.main_container) != null) {
            threePanel.closePanels();
            return;
        }
        // allowsBackNavigation() is whether the main panel may be swiped back (MainPanel.isBackAllowed), not
        // the back key: the gallery and colour screens go back themselves (handleBackNavigation), and the Hue
        // bulb list writes the TV's Hue set-up when it is left.
        BaseMainFragment current = getMainFragment();
        if (fragmentManager.getBackStackEntryCount() == 0 && current != null) {
            // Home: the menu in the left panel.
            fragmentManager.beginTransaction().remove(current).commit();
            overScrollView.setCurrentFragment(null);
            threePanel.openLeftPanel();
            return;
        }
        super.onBackPressed();
    }

    /** Same as the device back key, for screens that go back themselves. */
    public void handleBackNavigation() {
        onBackPressed();
    }

    // ===================================================================== BaseFragmentActivity

    @Override
    public void onTvSelectionChanged() {
        refreshLeftPanel(true);
    }

    @Override
    public void onCapabilityAdded() {
        refreshLeftPanel(true);
    }

    @Override
    public void onCapabilityLost() {
        refreshLeftPanel(true);
    }

    /** A TV asks to be paired: the TV list opens and asks the TV for a PIN (the list does both when shown). */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EventType.TV_PAIRING_REQUIRED.ordinal()) {
            if (!isScreenShown(Screen.PAIR_TV)) {
                showPairTv();
                fragmentManager.executePendingTransactions();
                startPairing((AppDevice) msg.obj);
            }
            return true;
        }
        if (msg.what == EventType.TVC_KEYBOARD_STATE_CHANGED.ordinal()) {
            // The TV asks for text: its keyboard opens here; it closes when the TV no longer asks.
            TVKeyBoard keyboard = TVKeyBoard.show(this);
            if (((AppDevice) msg.obj).settings.connected && !keyboard.isAdded()) {
                keyboard.show(fragmentManager, TVKeyBoard.TAG);
            } else if (!((AppDevice) msg.obj).settings.connected && keyboard.isAdded()) {
                keyboard.removeKeyboard();
            }
            return true;
        }
        if (msg.what == EventType.PROMPT_USER_DIALOG.ordinal()) {
            // The TV asks to launch (or install) an app here (GcmIntentService): the user accepts or denies.
            GcmPendingRequest request = (GcmPendingRequest) msg.obj;
            new android.app.AlertDialog.Builder(this).setMessage(request.key)
                    .setPositiveButton(R.string.al_strobe_accept, new LaunchRequestClickListener(this, request))
                    .setNegativeButton(R.string.pin_entry_cancel, new DenyClickListener(this, request)).show();
            return true;
        }
        if (msg.what == EventType.APP_DEVELOPER_MODE.ordinal()) {
            new DevInfoDialog().show(fragmentManager, DevInfoDialog.class.getSimpleName());
            return true;
        }
        if (msg.what == EventType.TVC_CONTEXT_CHANGED.ordinal()) {
            followTvContext();
            return true;
        }
        return super.handleMessage(msg);
    }

    /** No screen tracking is attached to this activity. */
    @Override
    public LifecycleListener getLifecycleListener() {
        return null;
    }

    // ===================================================================== navigation

    private BaseMainFragment getMainFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_container);
        return fragment instanceof BaseMainFragment ? (BaseMainFragment) fragment : null;
    }

    /** Puts a screen in main (replacing the one there, no back stack) and shows main. */
    private void showMainFragment(BaseMainFragment fragment, String name) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment, name).commit();
        overScrollView.setCurrentFragment(fragment);
        threePanel.closePanels();
    }

    /** Puts a fragment in the given container, on the back stack under the given name. */
    public void addFragmentToBackStack(Fragment fragment, int containerId, String name) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
        if (containerId == R.id.main_container && fragment instanceof BaseMainFragment) {
            overScrollView.setCurrentFragment((BaseMainFragment) fragment);
        }
    }

    /** A root item of the menu was chosen: shows its screen. */
    public void showMenuItem(MainMenuItem item) {
        BaseMainFragment fragment = null;
        switch (MenuOption.valueOf(item.name())) {
            case WATCH_TV:
            case TOP_PICKS:
                // Their sub items are listed in the left panel.
                threePanel.openLeftPanel();
                return;
            case CUTV:
                fragment = new CutvFragment();
                break;
            case VOD:
                fragment = new VodFragment();
                break;
            case WATCH_LATER:
                fragment = new WatchLaterFragment();
                break;
            case RECORDINGS:
                fragment = new RecordingViewFragment();
                break;
            case REMINDERS:
                fragment = new com.ixdario.philipstvapp.recordings.ReminderViewFragment();
                break;
            case CHANNELS:
                fragment = new com.ixdario.philipstvapp.channels.ChannelListFragment();
                break;
            case NOW_ON_TV:
                fragment = new com.ixdario.philipstvapp.ontv.OnTvFragment();
                break;
            case TV_GUIDE:
                fragment = new com.ixdario.philipstvapp.tvguide.TvGuideFragment();
                break;
            case CONTENT_BROWSER:
                fragment = new com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment();
                break;
            case APPS:
            case GAMES:
            case SMART_INFO:
                com.ixdario.philipstvapp.appgallery.AppGalleryView gallery = new com.ixdario.philipstvapp.appgallery.AppGalleryView();
                gallery.setListType(item == MainMenuItem.APPS ? "app" : item == MainMenuItem.GAMES ? "game" : "smartinfo");
                fragment = gallery;
                break;
            case AMBILIGHT:
                fragment = new com.ixdario.philipstvapp.ambilight.AmbilightFragment();
                break;
            case LOUNGE_LIGHT:
                fragment = new com.ixdario.philipstvapp.ambilight.LoungeLightFragment();
                break;
            case AMBILIGHT_HUE:
                fragment = new com.ixdario.philipstvapp.ambilighthue.BridgeListFragment();
                break;
            default:
                break;
        }
        if (fragment != null) {
            showMainFragment(fragment, item.name());
        }
    }

    /** A sub item of the home menu (WATCH_TV, TOP_PICKS) was chosen. */
    public void onMainMenuItemSelected(MainMenuItem item) {
        showMenuItem(item);
    }

    /** A menu of the left panel was opened: the screen in main follows it. */
    public void showMenu(BrowseItem menu, boolean activated, boolean fromSearch) {
        onMenuItemClicked(menu, activated, fromSearch);
    }

    /**
     * An item of the left panel's menu was clicked: the screen in main handles it. The content browser takes
     * the menus that hold media (a server's folder, a playlist), not the lists of servers or of the home menu.
     */
    public void onMenuItemClicked(BrowseItem item, boolean fromDetailClick, boolean fromSearch) {
        BaseMainFragment current = getMainFragment();
        if (current != null && (!(current instanceof com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment)
                || item instanceof com.ixdario.philipstvapp.services.ContentBrowseItem
                || item instanceof com.ixdario.philipstvapp.services.PlaylistEntry)) {
            current.handleFrameworkEvent(item);
        }
    }

    public void popSearchNavigation() {
        fragmentManager.popBackStack(Screen.SEARCH_NAVIGATION.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void resetOverScroll() {
        overScrollView.resetState();
    }

    public void refreshLeftPanel(boolean refresh) {
        // The left panel rebuilds its menu on its message 1000.
        Fragment leftPanel = fragmentManager.findFragmentByTag(LEFT_PANEL_TAG);
        if (leftPanel instanceof LeftPanel) {
            ((LeftPanel) leftPanel).handleMessage(Message.obtain(null, 1000));
        }
    }

    public void setTopBarTitle(String title) {
        topBar.setTitle(title);
    }

    public void setTopBarTitleFromMenu(Screen screen) {
        topBar.setTitle(screen);
    }

    /** Whether the screen of that name is the one in main. */
    public boolean isScreenShown(Screen screen) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.main_container);
        return fragment != null && screen.name().equals(fragment.getTag());
    }

    // ===================================================================== panels

    public boolean isThreePanelOpen() {
        return threePanel.isLeftPanelOpen() || threePanel.isRightPanelOpen();
    }

    public boolean isPanelOpen2() {
        return isPanelOpen();
    }

    public void setPanelOpen(boolean open) {
        panelOpen = open;
    }

    public void setContentPlaying(boolean playing) {
        contentPlaying = playing;
    }

    /** Opens (true) or closes (false) the right container. */
    public void animateRightContainer(boolean expand) {
        if (expand) {
            rightContainer.expand();
        } else {
            rightContainer.collapse();
        }
    }

    public void expandRightContainer() {
        if (!rightContainer.isExpanded()) {
            rightContainer.expand();
        }
    }

    @Override
    public boolean isPanelOpen() {
        return panelOpen;
    }

    @Override
    public void onLeftPanelToggled(boolean verticalDragCase) {
    }

    @Override
    public void onMiddlePanelToggled(boolean verticalDragCase) {
    }

    @Override
    public void onPanelOpened() {
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onPanelDocked() {
        panelOpen = true;
    }

    @Override
    public void onRightPanelToggled(boolean verticalDragCase) {
    }

    // ===================================================================== screens opened by the panels

    public void showSettings() {
        addFragmentToBackStack(new ApplicationSettings(), R.id.main_container, Screen.SETTINGS.name());
        setTopBarTitleFromMenu(Screen.SETTINGS);
        threePanel.closePanels();
    }

    /** The TV list, where a TV is selected and paired. */
    public void showPairTv() {
        addFragmentToBackStack(new TVPair(), R.id.main_container, Screen.PAIR_TV.name());
        setTopBarTitleFromMenu(Screen.PAIR_TV);
        threePanel.closePanels();
    }

    public void showRemoteControl() {
        showMainFragment(new RemoteControlFragment(), Screen.REMOTE_CONTROL.name());
    }

    /** Asks the TV for a pairing PIN (TvPairingHandler). */
    public void startPairing(AppDevice device) {
        if (device != null) {
            device.syncTask.requestCredentials();
        }
    }

    /** Plays a saved recording (by its index in the saved list) here, from the TV's media server. */
    public void showRecording(int jump) {
        Bundle params = new Bundle();
        params.putInt("index", jump);
        com.ixdario.philipstvapp.streaming.TadLocalPlayerFragment player =
                new com.ixdario.philipstvapp.streaming.TadLocalPlayerFragment();
        player.setArguments(params);
        fragmentManager.beginTransaction().replace(R.id.right_container, player, ChannelSource.LOCAL_RECORDINGS.name())
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        expandRightContainer();
    }

    public void showRecordingDetails(String channelId, Channel2 channel, Recording recording, int jump) {
        RecordingDetails details = new RecordingDetails();
        details.channelId = channelId;
        details.channel = channel;
        details.recordingInfo = recording;
        details.recordingIndex = jump;
        addFragmentToBackStack(details, R.id.main_container, Screen.RECORDING_DETAILS.name());
        threePanel.closePanels();
    }

    /** Plays a saved recording (by its index in the saved list) on the TV. */
    public void playRecordingAt(int index) {
        TvDataManager dataManager = getTvDataManager();
        AppEngine engine = getAppEngine();
        Recording recording = dataManager != null ? dataManager.getScheduledItem(index, 2, false) : null;
        if (recording != null && engine.selectedDevice != null) {
            new LaunchActivityRequest2(engine.selectedDevice, recording.recordingId).playRecording();
        }
    }

    /** Opens a program of a channel (from its reminder). */
    public void openProgram(String channelId, Channel2 channel, int programId, boolean fromReminder) {
        showChannelProgramDetails(channelId, channel, programId, fromReminder);
    }

    public void showChannelProgramDetails(String channelId, Channel2 channel, int jump, boolean fromSearch) {
        ChannelDetails details = new ChannelDetails();
        details.setChannelItem(channelId, channel);
        details.mode = com.ixdario.philipstvapp.tvguide.ChannelDetailsMode.DATA; // the channel's programmes
        details.selectedProgramId = jump; // the programme to show; -1: the one on air
        addFragmentToBackStack(details, R.id.main_container, Screen.TV_GUIDE_PROGRAM_DETAILS.name());
        threePanel.closePanels();
    }

    public void showCutvDetails(List programs, int jump, boolean loaded, boolean series) {
        CutvDetails details = new CutvDetails();
        details.programs = programs;
        details.selectedIndex = jump;
        addFragmentToBackStack(details, R.id.main_container, Screen.CUTV_DETAILS.name());
        threePanel.closePanels();
    }

    /** A broadcast is a catch-up program: shown in the catch-up details. */
    public void showBroadcastDetails(Broadcast broadcast) {
        List programs = new ArrayList();
        programs.add(broadcast);
        showCutvDetails(programs, 0, true, false);
    }

    public void showVodDetails(ProgramDetails program) {
        VodDetails details = new VodDetails();
        details.program = program;
        addFragmentToBackStack(details, R.id.main_container, Screen.VOD_DETAILS.name());
        threePanel.closePanels();
    }

    public void onVodItemSelected(ProgramDetails program) {
        showVodDetails(program);
    }

    public void updateVodDetails(VodDetails details, String name) {
        addFragmentToBackStack(details, R.id.main_container, name);
    }

    /** A catch-up program was chosen to be watched online: its page opens in the browser. */
    public void onOnlineTvSelected(Program program) {
        if (program != null && program.startTime != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(program.startTime)));
        }
    }

    /** Switches the TV to the channel of that list. */
    public void launchRemoteTadChannel(String listId, Channel2 channel) {
        AppEngine engine = getAppEngine();
        if (engine != null && engine.selectedDevice != null) {
            BeginListener playback = DeviceFunctionFactory.createPlaybackFunction(engine.selectedDevice,
                    new ActivityCallbackListener(this));
            if (playback != null) {
                playback.onBeginWith(listId, channel);
            }
            getOrCreatePlayerFragment(ChannelSource.REMOTE_CHANNELS, true); // the TV's player, in the right panel
            playerState = null;
            followTvContext();
        }
    }

    /** The TV's context and power state the TV's player shows the controls for. */
    private String playerState;

    /**
     * The TV's player shows the controls for what the TV is doing (TADRemotePlayerFragment.handleTvContext), set
     * again when that changed: the notify loop reports the context with every answer that carries the power state.
     */
    private void followTvContext() {
        Fragment player = fragmentManager.findFragmentByTag(ChannelSource.REMOTE_CHANNELS.name());
        AppDevice device = getDeviceManagerFromEngine();
        String state = device != null ? device.settings.status + " " + device.settings.powerState : null;
        if (player instanceof TADRemotePlayerFragment && state != null && device.settings.status != null
                && !state.equals(playerState)) {
            playerState = state;
            ((TADRemotePlayerFragment) player).setTvContext(device.settings.status);
            ((TADRemotePlayerFragment) player).refreshContext();
        }
    }

    /** An app was started on the TV: the remote control is what the user needs next. */
    public void onTvAppLaunched() {
        threePanel.closePanels();
    }

    /** The left panel's menu was rebuilt: the panels settle on it. */
    public void hideThreePanelOverlay() {
        threePanel.settlePanels();
    }

    /** A server, folder or playlist was chosen in the left panel: the content browser leaves its select and playlist modes. */
    public void resetContentBrowser() {
        Fragment shown = fragmentManager.findFragmentById(R.id.main_container);
        if (shown instanceof com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment) {
            ((com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment) shown).browseMode =
                    com.ixdario.philipstvapp.simplyshare.BrowserMode.NA;
            ((com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment) shown).playlistSelected = false;
        }
    }

    /** Removes the control overlays (ControlAdapter adds them under the tag "Overlay"). */
    public void removeOverlayFragments() {
        Fragment overlay;
        while ((overlay = fragmentManager.findFragmentByTag("Overlay")) != null) {
            fragmentManager.beginTransaction().remove(overlay).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /** Shows the player's controls when docked, hides them otherwise. */
    public void toggleControls(boolean docked) {
        if (controlBar != null) {
            if (docked) {
                controlBar.show();
            } else {
                controlBar.hide();
            }
        }
    }

    /**
     * The DLNA player for local (this device) or remote (a renderer) playback, in the right container; both
     * players stay there (the local one hands its items to the remote one), show expands to the remote one.
     */
    public BasePlayerFragment getOrCreatePlayerFragment(ChannelSource source, boolean show) {
        String tag = source.name();
        BasePlayerFragment player = (BasePlayerFragment) fragmentManager.findFragmentByTag(tag);
        if (player == null) {
            player = source == ChannelSource.REMOTE_CHANNELS ? new TADRemotePlayerFragment()
                    : source.local ? new LocalPlayerFragment() : new RemotePlayerFragment();
            fragmentManager.beginTransaction().add(R.id.right_container, player, tag).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        if (show) {
            expandRightContainer();
        }
        return player;
    }

    /** Wakes the TV with Wake-on-LAN bursts to its MAC address. */
    public void sendWakeOnLan(AppDevice device) {
        if (device != null && device.dbDevice != null && device.dbDevice.mac != null) {
            new com.ixdario.philipstvapp.wakeup.WakeUpCall(null, device).thread.start();
        }
    }

    /** The TV lost its control capability: its remote player leaves the right container. */
    public void removeChannelRemote() {
        Fragment remote = fragmentManager.findFragmentByTag(ChannelSource.REMOTE_CHANNELS.name());
        if (remote != null) {
            fragmentManager.beginTransaction().remove(remote).commitAllowingStateLoss();
        }
    }

    /** Plays the TV's channel at that index of the list here (TadLocalPlayerFragment reads "type" and "index"). */
    public void launchLocalTadChannel(String listId, int index, boolean show) {
        Bundle params = new Bundle();
        params.putString("type", listId);
        params.putInt("index", index);
        com.ixdario.philipstvapp.streaming.TadLocalPlayerFragment player =
                new com.ixdario.philipstvapp.streaming.TadLocalPlayerFragment();
        player.setArguments(params);
        player.recordingMode = false;
        fragmentManager.beginTransaction().replace(R.id.right_container, player, ChannelSource.LOCAL_CHANNELS.name())
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        if (show) {
            expandRightContainer();
        }
    }

    /** The app lock screen, set to what its PIN entry is for (set, enable, disable or change the PIN). */
    public void showAppLock(com.ixdario.philipstvapp.appsettings.SettingsAction action) {
        com.ixdario.philipstvapp.appsettings.AppLock appLock = new com.ixdario.philipstvapp.appsettings.AppLock();
        appLock.state = action;
        addFragmentToBackStack(appLock, R.id.main_container, Screen.APP_LOCK.name());
        setTopBarTitleFromMenu(Screen.APP_LOCK);
        threePanel.closePanels();
    }

    /** Whether the selected TV answers; cleared while the Ambilight screen tries to wake it up. */
    public boolean tvReachable = true;

    /** The photo gallery the Ambilight screens pick a colour from, on top of the screen that opened it. */
    public void showLoungeLightGallery(com.ixdario.philipstvapp.ambilight.GalleryFragment gallery) {
        addFragmentToBackStack(gallery, R.id.main_container, Screen.LOUNGELIGHT_GALLERY.name());
        setTopBarTitleFromMenu(Screen.LOUNGELIGHT_GALLERY);
    }

    /** A Hue bridge was chosen: its lamps when it is connected, else the screen that links it. */
    public void showHueBridge(String name, String ipAddress, boolean connected,
            com.philips.lighting.hue.sdk.PHAccessPoint accessPoint) {
        if (connected) {
            addFragmentToBackStack(new com.ixdario.philipstvapp.ambilighthue.BulbListFragment(), R.id.main_container,
                    Screen.HUE_BULB_LIST.name());
        } else {
            com.ixdario.philipstvapp.ambilighthue.HueBridgeLinkFragment link =
                    new com.ixdario.philipstvapp.ambilighthue.HueBridgeLinkFragment();
            link.accessPoint = accessPoint;
            addFragmentToBackStack(link, R.id.main_container, Screen.AMBILIGHT_BRIDGE_LINK.name());
        }
        threePanel.closePanels();
    }

    /** A search (of Hue bridges) started: the pull-down header of the screen shows it is busy. */
    public void onPairingStarted() {
        overScrollView.startRefreshing();
    }

    /** The search ended: the pull-down header goes back to its pull arrow. */
    public void onPairingFinished() {
        overScrollView.restorePullView();
    }

    // ===================================================================== sharing

    /** Offers the text to the apps that share plain text. */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }
}
