package com.ixdario.philipstvapp.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseFragment;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.base.DockingListener;
import com.ixdario.philipstvapp.base.DockingStatus;
import com.ixdario.philipstvapp.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp.cutv.CutvFragment;
import com.ixdario.philipstvapp.cutv.CutvItemProvider;
import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.Channel;
import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramCategory;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.LightType;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.request.TvApplication;
import com.ixdario.philipstvapp.search.SearchMode;
import com.ixdario.philipstvapp.search.SearchUpdateListener;
import com.ixdario.philipstvapp.search.Searchlayout;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ContentBrowseItem;
import com.ixdario.philipstvapp.services.DeviceListAdapter;
import com.ixdario.philipstvapp.services.PlaylistBrowser;
import com.ixdario.philipstvapp.services.PlaylistEntry;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.Service2;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.LaunchListener;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.UpdateState;
import com.ixdario.philipstvapp.tvguide.ChannelDetails;
import com.ixdario.philipstvapp.tvguide.ChannelDetailsMode;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.vod.VodFragment;
import com.ixdario.philipstvapp.vod.VodStoreSelector;
import com.ixdario.philipstvapp.widgets.PanelSlideState;
import com.ixdario.philipstvapp.widgets.ThreePanel;
import com.ixdario.upnp.UPnPEventInfo;

import java.util.List;

public class LeftPanel extends BaseFragment implements Handler.Callback, TextWatcher, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, LaunchListener, DockingListener, ItemListener, SearchUpdateListener
{
    /**
     * handleMessage only receives bus events whose type is listed here; the same array is used to
     * register in onAttach and to unregister in onDetach, so both calls always cover the same set.
     */
    private static final EventType[]             EVENTS_OF_INTEREST  = new EventType[] { EventType.ADM_TV_CAPABILITY_ADDED, EventType.ADM_TV_CAPABILITY_LOST, EventType.AE_TV_SELECTION_CHANGE, EventType.NM_WIFI_ENABLED, EventType.ADM_DMS_CAPABILITY_LOST, EventType.DLNA_INTERNAL_SYSTEM_UPDATE, EventType.DLNA_CONTAINER_UPDATE, EventType.BM_FOREGROUND, EventType.TV_NAME_CHANGED, EventType.AE_ALL_SERVICE_STARTED, EventType.NO_CHANNELS_DETECTED, EventType.DISABLE_CONTROL_TV, EventType.DISABLING_UNSUPPORTED_FEATURE, EventType.OIL_LIST_UPDATED, EventType.CHANNEL_LIST_RECEIVED, EventType.USER_ACTIVE_CHANNEL_LIST_CHANGED, EventType.CHANNEL_MASTER_TABLE_UPDATED, EventType.PLAYLIST_RENAMED, EventType.EPG_SIGN_ON_COMPLETED, EventType.EPG_SIGN_ON_FAILED, EventType.EPG_SIGNED_OUT, EventType.TOU_STATUS_UPDATED, EventType.RECORDINGS_SETTINGS_STATUS_CHANGED,
                                                             EventType.REMAINDERS_SETTINGS_STATUS_CHANGED, EventType.SETTINGS_DATA_CHANGED, EventType.AMBILIGHT_STATE_CHANGED, EventType.MANUALY_ADDED_DEVICE_LIST_UPDATED };

    static final String                          TAG                 = LeftPanel.class.getSimpleName();
    /**
     * Stays null until onActivityCreated builds it, so the handlers and callbacks below that
     * redraw the list expect the view to have been created.
     */
    public MenuAdapter                           menuAdapter;

    /**
     * Set in onAttach and cleared in onDetach; callbacks that can arrive while detached return
     * early when this is null.
     */
    JeevesLauncherActivity                       activity;

    /**
     * Holds a child level that has been entered but is not shown yet, such as an unloaded
     * PlaylistBrowser or a PlaylistEntry. This panel is its listener, so its updates reach
     * onItemChanged. onItemClick and navigateBack detach its listener before dropping it.
     */
    BrowseItem                                   pendingMenu;

    /**
     * Created once by initRootMenu; refreshList repopulates this object even when menu currently
     * points at a deeper level.
     */
    MainMenuModel                                rootMenu;

    /**
     * The level shown in the list. The code stores the previous level with newMenu.addChild(menu)
     * when descending and reads it back with getParent in navigateBack; a null parent marks the
     * root.
     */
    public BrowseItem                            menu;
    /**
     * Bound in onActivityCreated; shows the current menu path whenever the panel is below the
     * root.
     */
    TextView                                     overlayHeader;

    private EditText                             searchBox;
    /**
     * Set when an unsupported feature is disabled; onResume consumes it by posting a layout
     * refresh and a hide runnable, then resets it.
     */
    private boolean                              needsRefresh        = false;
    /**
     * Becomes true on the first tap handled by onClick or onItemClick and goes back to false in
     * onDetach; handleMessage passes a snapshot of it to populateRootList through refreshList.
     */
    private boolean                              userSelection       = false;

    /** Description text TextView */
    private TextView                             descriptionText;

    /** TV logo ImageView */
    private ImageView                            tvIcon;
    /**
     * Created in onAttach only when null and cleared in onDetach. It delivers bus events to
     * handleMessage and also carries internal message 1000 and the delayed playlist runnable.
     */
    private Handler                              handler;

    private RelativeLayout                       searchContainer;

    /**
     * Found in onCreateView and given this panel as its update listener; showSearch and the logo
     * event check it for null first.
     */
    private Searchlayout                         searchLayout;

    /**
     * Drops the pending menu reference without detaching its listener, unlike onItemClick and
     * navigateBack, and always returns null.
     */
    static BrowseItem clearPendingMenu(LeftPanel panel)
    {
        panel.pendingMenu = null;
        return null;
    }

    /**
     * The header is shown with the menu path only when the current level has a parent. At the
     * root, or when menu is null, it is hidden. Nothing happens once the fragment's view is gone.
     */
    static void updateOverlayHeader(LeftPanel panel)
    {
        View view = panel.getView();
        if (view != null)
        {
            if (panel.menu != null && panel.menu.getParent() != null)
            {
                view.findViewById(R.id.overlay_header_container).setVisibility(View.VISIBLE);
                panel.overlayHeader.setText(panel.menu.getPath());
            }
            else
            {
                view.findViewById(R.id.overlay_header_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the root model, not the current level: for example, if the user is two levels
     * deep, the root list is rebuilt and the adapter still redraws the deeper level. Before
     * initRootMenu has run, rootMenu is null and only the redraw happens.
     */
    private void refreshList(boolean isUserSelection)
    {
        new StringBuilder().append("updateLeftPanel()==> mRootList: ").append(rootMenu);
        if (rootMenu != null)
        {
            // The flag tells the model whether the refresh follows a user tap; a snapshot of
            // userSelection arrives here from handleMessage.
            rootMenu.populateRootList(isUserSelection);

        }
        if (menuAdapter != null)
        {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the panel's current menu. The spinner is hidden only when menu is non-null and reports
     * isEmpty; it shows when menu is null or not empty. Nothing happens without both an activity
     * and a view.
     */
    static void refreshSearchingIcon(LeftPanel panel)
    {
        View view = panel.getView();
        if (panel.activity != null && view != null)
        {
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.left_panel_searching_icon);
            if (panel.menu != null && panel.menu.isEmpty())
            {
                bar.setVisibility(View.GONE);
            }
            else
            {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same spinner rule as refreshSearchingIcon, but applied to the item passed in rather than the
     * current menu.
     */
    static void applySearchingIcon(LeftPanel panel, BrowseItem item)
    {
        panel.updateSearchingIcon(item);
    }

    /**
     * onItemClick passes the newly entered child here before it becomes the current menu, and
     * navigateBack passes the parent it returned to.
     */
    private void updateSearchingIcon(BrowseItem menu)
    {
        View view = getView();
        if (activity == null || view == null)
        {
            return;
        }
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.left_panel_searching_icon);
        if (menu != null && menu.isEmpty())
        {
            bar.setVisibility(View.GONE);
        }
        else
        {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when no device is selected or it lacks JSON_NOTIFICATION; otherwise returns
     * whatever the TV_DATA_MANAGER capability reports for channel list availability. Unlike
     * hasPopulatedChannelList, the data manager's state is not checked.
     */
    static boolean hasChannelList(LeftPanel panel)
    {
        AppDevice defaultTv = panel.getDeviceManager();
        return defaultTv != null && defaultTv.hasCapability(ServiceType.JSON_NOTIFICATION) ? ((TvDataManager) defaultTv.getCapability(ServiceType.TV_DATA_MANAGER)).isChannelListAvailable() : false;
    }

    /**
     * All three must hold: the device has JSON_NOTIFICATION, the data manager state is READY, and
     * the channel list is available; only then is isChannelListPopulated consulted. Every other
     * path returns false.
     */
    static boolean hasPopulatedChannelList(LeftPanel panel)
    {
        AppDevice defaultTv = panel.getDeviceManager();
        if (defaultTv != null && defaultTv.hasCapability(ServiceType.JSON_NOTIFICATION))
        {
            TvDataManager dataManager = (TvDataManager) defaultTv.getCapability(ServiceType.TV_DATA_MANAGER);
            if (dataManager.state == UpdateState.READY && dataManager.isChannelListAvailable())
            {
                return dataManager.isChannelListPopulated();
            }
        }
        return false;
    }

    /**
     * The remote button shows only when a device is selected and it has JSON_NOTIFICATION;
     * otherwise it is GONE. getView is dereferenced directly, so this must run while the view
     * exists, as after onActivityCreated or during events.
     */
    private void updateRemoteButton()
    {
        AppDevice defaultTv = getDeviceManager();
        ImageView remoteButton = (ImageView) getView().findViewById(R.id.left_panel_app_remote);

        if (defaultTv != null)
        {
            if (defaultTv.hasCapability(ServiceType.JSON_NOTIFICATION))
            {
                remoteButton.setVisibility(View.VISIBLE);
            }
            else
            {
                remoteButton.setVisibility(View.GONE);
            }
        }
        else
        {
            remoteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses among four displays. With no selected device: the select-TV prompt, icon unselected.
     * With a device that has no capability at all: the not-connected text, icon unselected. With
     * capabilities but no JSON_NOTIFICATION: the device name in the offline colour, icon selected
     * but disabled. With JSON_NOTIFICATION: the device name in the normal colour, icon selected
     * and enabled.
     */
    private void updateDescription()
    {
        AppEngine appEngine = getEngine();
        AppDevice tv = null;

        if (appEngine != null)
        {
            tv = appEngine.selectedDevice;
        }
        if (tv != null)
        {
            // Computed before the capability check, but only read when the device has at least one
            // capability.
            boolean json = tv.hasCapability(ServiceType.JSON_NOTIFICATION);

            if (tv.hasAnyCapability())
            {
                if (json)
                {
                    descriptionText.setText(tv.dbDevice.friendlyName);
                    tvIcon.setSelected(true);
                    tvIcon.setEnabled(true);
                    descriptionText.setTextColor(AppUtils.getColor(getResources(), R.color.desc_tv_textcolor));
                }
                else
                {
                    descriptionText.setText(tv.dbDevice.friendlyName);
                    tvIcon.setSelected(true);
                    tvIcon.setEnabled(false);
                    descriptionText.setTextColor(AppUtils.getColor(getResources(), R.color.mn_setting_item_selected_offline));
                }
            }
            else
            {
                descriptionText.setText(getResources().getString(R.string.pairing_not_connected));
                tvIcon.setSelected(false);
                tvIcon.setEnabled(true);
                descriptionText.setTextColor(AppUtils.getColor(getResources(), R.color.desc_tv_textcolor));
            }
        }
        else
        {
            descriptionText.setText(getResources().getString(R.string.settings_select_tv));
            tvIcon.setSelected(false);
            tvIcon.setEnabled(true);
            descriptionText.setTextColor(AppUtils.getColor(getResources(), R.color.desc_tv_textcolor));
        }

    }

    /**
     * True only when a device is selected and DeviceFunctionFactory.isLoungeLightSupported accepts
     * it.
     */
    static boolean hasDeviceFeature(LeftPanel panel)
    {
        AppDevice defaultTv = panel.getDeviceManager();
        return defaultTv != null && DeviceFunctionFactory.isLoungeLightSupported(defaultTv);
    }

    /**
     * Needs an engine, a selected device and a non-null features object. The result is true only
     * when isTvConnected is true and features reports the HUE light type.
     */
    static boolean isHueSupported(LeftPanel panel)
    {
        boolean hueSupported = false;
        if (panel.getEngine() != null && panel.getDeviceManager() != null)
        {
            TvFeatures features = panel.getDeviceManager().dbDevice.features;
            if (features != null)
            {
                panel.isTvConnected();
                features.hasLightFeature(LightType.HUE);
                if (panel.isTvConnected() && features.hasLightFeature(LightType.HUE))
                {
                    hueSupported = true;
                }
            }
        }
        return hueSupported;
    }

    @Override
    public final ScreenId getScreenName()
    {
        return ScreenId.MENU;
    }

    /**
     * Forwards the index unchanged to the activity's recording screen.
     */
    @Override
    public final void onScheduledRecordingSelected(final int jump)
    {
        activity.showRecording(jump);
    }

    /**
     * Resolves the recording's channel in two steps: getChannelIdOf maps the recording's channel
     * id to a list id, then findChannelByCcid looks up the channel in that list. If either lookup
     * fails, the details still open, with null channel data. A null recording is ignored.
     */
    @Override
    public final void onRecordingSelected(final Recording recording, int jump)
    {
        TvDataManager dataManager = getDataManager();

        if (recording != null)
        {
            String channelId = dataManager.getChannelIdOf(recording.channelId);
            if (channelId != null)
            {
                Channel2 tmpChannel2 = dataManager.findChannelByCcid(channelId, recording.channelId);

                if (tmpChannel2 != null)
                {
                    activity.showRecordingDetails(channelId, tmpChannel2, recording, jump);
                }
                else
                {
                    activity.showRecordingDetails(null, null, recording, jump);
                    new StringBuilder().append("Channel item(BC) does not exist's for ").append(recording.getTitle());
                }
            }
            else
            {
                activity.showRecordingDetails(null, null, recording, jump);
                new StringBuilder().append("Channel type(BC) does not exist for ").append(recording.getTitle());
            }
        }
    }

    /**
     * Converts the channel's id to a list id and an index, fetches the channel through
     * findChannel, and opens a ChannelDetails fragment in DATA mode. The fragment goes on the back
     * stack under the SEARCH_NAVIGATION name, and then the side panels close.
     */
    @Override
    public final void onChannelLongClicked(Channel2 channelItem)
    {
        if (activity == null)
        {
            return;
        }
        final JeevesLauncherActivity tmp = activity;
        // Runs before the new entry is pushed under that same name.
        tmp.popSearchNavigation();
        TvDataManager dataManager = JeevesLauncherActivity.getTvDataManager();
        String channelId = dataManager.getChannelIdOf(channelItem.getId());
        int channelIndex = dataManager.getChannelIndex(channelId, channelItem.getId());
        // Resets the overscroll container immediately, before the detail fragment is added.
        tmp.overScrollView.resetImmediately();
        final Channel2 item = dataManager.findChannel(channelId, channelIndex, false);

        final ChannelDetails details = new ChannelDetails();
        details.setChannelItem(channelId, item);
        details.mode = ChannelDetailsMode.DATA;
        tmp.addFragmentToBackStack(details, R.id.main_container, Screen.SEARCH_NAVIGATION.name());
        tmp.threePanel.closePanels();
    }

    /**
     * Opening while visible only makes sure the root menu exists; the existing navigation depth is
     * kept. Every status except PS_CLOSED just redraws. A close while hidden at a CUTV_ITEM level
     * clears icon bitmaps instead of redrawing.
     */
    @Override
    public final void onDockingStatusChanged(DockingStatus status, boolean visible)
    {
        if (visible && status == DockingStatus.PS_OPENED)
        {
            initRootMenu();
        }
        if (status == DockingStatus.PS_CLOSED)
        {
            if (menu != null && menu.getType() == ItemType.CUTV_ITEM && !visible)
            {
                // For each position, asks the adapter for a view with no recycled view or parent
                // and clears its icon image.
                for (int i = 0; i < menuAdapter.getCount(); i++)
                {
                    View view = menuAdapter.getView(i, null, null);
                    if (view != null)
                    {
                        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                        imageView.setImageBitmap(null);
                    }
                }
            }
            else
            {
                menuAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Launches through the app launcher built for the selected device, with this panel as its
     * LaunchListener, then tells the activity. Without a selected device nothing happens.
     */
    @Override
    public final void onApplicationSelected(TvApplication appItem)
    {
        AppDevice defaultTv = getDeviceManager();
        if (defaultTv != null)
        {
            DeviceFunctionFactory.getAppLauncher(defaultTv, this).launch(appItem);
            activity.onTvAppLaunched();
        }
    }

    /**
     * Locates the program in the recommender's list and opens CUTV details. A program that is not
     * a series opens with the whole list. A series opens with a null list, and the series programs
     * are then loaded for a Channel built from the program's broadcasterId.
     */
    @Override
    public final void onCutvProgramSelected(Program programItem)
    {
        if (programItem != null)
        {
            AppEngine appEngine = getEngine();
            EpgManager epgManager = null;
            CutvManager todRecommender = null;
            if (appEngine != null)
            {
                epgManager = appEngine.epgManager;
            }
            // hasEpgData is true only when the engine and its epgManager are both non-null, so
            // epgManager has been assigned whenever the next line runs.
            if (hasEpgData())
            {
                todRecommender = epgManager.todRecommender;
            }
            if (todRecommender != null)
            {
                List<Program> programList = todRecommender.programList;
                // indexOf gives -1 when the program is not in the list, and that value is passed
                // on as the position.
                int jump = programList.indexOf(programItem);
                if (!programItem.series)
                {
                    activity.showCutvDetails(programList, jump, true, programItem.series);
                }
                else
                {
                    // The details screen opens before loading starts; the series content comes
                    // from the loadPrograms request that follows.
                    activity.showCutvDetails(null, jump, false, true);
                    Channel ch = new Channel();
                    ch.id = programItem.broadcasterId;
                    todRecommender.loadPrograms(ch, ProgramCategory.SERIES, programItem);
                }
            }
        }
    }

    /**
     * Forwards only while attached.
     */
    @Override
    public final void onBroadcastSelected(Broadcast broadcast)
    {
        if (activity == null)
        {
            return;
        }
        activity.showBroadcastDetails(broadcast);
    }

    /**
     * Forwards only while attached.
     */
    @Override
    public final void onVodSelected(ProgramDetails vodListItem)
    {
        if (activity == null)
        {
            return;
        }
        activity.showVodDetails(vodListItem);
    }

    /**
     * A menu item reports a change; LeftPanelSelectRunnable then handles it on the UI thread,
     * whichever thread made the call. Nothing happens once detached.
     */
    @Override
    public final void onItemChanged(BrowseItem changedItem)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new LeftPanelSelectRunnable(this, changedItem));
        }
    }

    /**
     * Sets the search layout's mode and engine and seeds it with the current search box text, then
     * shows it. On tablets it also widens the panel; onSearchClosed reverses that.
     */
    public final void showSearch(SearchMode mode)
    {
        if (searchLayout != null)
        {
            searchLayout.searchMode = mode;
            searchLayout.setAppEngine(getEngine());
            searchLayout.setInitString(searchBox.getText().toString());
            searchLayout.setVisibility(View.VISIBLE);
        }
        final JeevesLauncherActivity tmp = activity;
        if (DeviceUtils.isTablet())
        {
            // Slide the left panel open over the full width for searching
            final ThreePanel tp = tmp.threePanel;
            // Slides the main panel right so that only its peek width stays on screen. For
            // example, a 1280 px wide ThreePanel with an 80 px peek moves the main panel to x =
            // 1200.
            tp.dragHelper.smoothSlideViewTo(tp.mainPanel, tp.getMeasuredWidth() - tp.mainPanelPeekWidth, tp.getTop());
            tp.setPanelState(PanelSlideState.LP_OPENED);
            tp.fullWidthLeftPanel = true;
            // fullWidthLeftPanel is set just before this, so the width measured and laid out here
            // is read after the flag changes. Measuring and laying out directly applies the new
            // size without waiting for a layout pass.
            tp.leftPanel.measure(View.MeasureSpec.makeMeasureSpec(tp.getLeftPanelWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tp.leftPanel.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            tp.leftPanel.layout(tp.leftPanel.getLeft(), tp.leftPanel.getTop(), tp.getLeftPanelWidth(), tp.getBottom());
            tp.leftPanel.setVisibility(View.VISIBLE);
            tp.rightPanel.setVisibility(View.GONE);
            tp.invalidate();
        }
    }

    /**
     * The TextWatcher methods, including onTextChanged, are empty; typing in the search box has no
     * effect in this class, and search starts from a click.
     */
    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**
     * Maps the channel's id to its list id and asks the activity to switch the TV to it. A missing
     * activity, data manager or item leaves the call a no-op.
     */
    @Override
    public final void onChannelSelected(Channel2 item)
    {
        if (activity == null)
        {
            return;
        }

        TvDataManager dataManager = getDataManager();
        if (dataManager == null)
        {
            return;
        }
        if (item != null)
        {
            String channelId = dataManager.getChannelIdOf(item.getId());
            new StringBuilder().append("Launch: id-").append(channelId).append(", channel item-").append(item);
            activity.launchRemoteTadChannel(channelId, item);
        }
    }

    /**
     * Ready means the device has JSON_NOTIFICATION and its data manager's state is READY; every
     * other case returns false.
     */
    public final boolean isDataReady()
    {
        AppDevice defaultTv = getDeviceManager();
        if (defaultTv != null && defaultTv.hasCapability(ServiceType.JSON_NOTIFICATION))
        {
            TvDataManager dataManager = (TvDataManager) defaultTv.getCapability(ServiceType.TV_DATA_MANAGER);
            return dataManager.state == UpdateState.READY;
        }
        return false;
    }

    /**
     * Checks if channels are available
     * 
     * @return true, if channels are available
     */
    protected final boolean hasChannels()
    {
        // Uses the engine's selectedDevice and needs no JSON_NOTIFICATION, unlike the capability
        // checks above; only a positive active channel count counts.
        AppEngine appEngine = getEngine();
        if (appEngine != null)
        {
            AppDevice defaultTv = appEngine.selectedDevice;
            if (defaultTv != null)
            {
                TvDataManager dataManager = (TvDataManager) defaultTv.getCapability(ServiceType.TV_DATA_MANAGER);
                if (dataManager != null)
                {
                    return (dataManager.getActiveChannelCount() > 0);
                }
            }
        }
        return false;
    }

    /**
     * Checks if epg data is available
     * 
     * @return true, if epg data is available
     */
    protected final boolean hasEpgData()
    {
        // Sign-on completion is the only test; a missing engine or epgManager returns false.
        AppEngine appEngine = getEngine();
        if (appEngine != null)
        {
            EpgManager epgManager = appEngine.epgManager;
            if (epgManager != null)
            {
                return epgManager.isSignOnCompleted();
            }
        }
        return false;
    }

    /**
     * Find the default selected {@link MainMenuItem} for menu
     * 
     * @return the index of default selected {@link MainMenuItem}
     */
    protected final int findDefaultMenuIndex()
    {
        // Returns the first position holding CONTENT_BROWSER, or WATCH_TV when channels exist. For
        // example, with [WATCH_TV, CONTENT_BROWSER] the result is 0 when channels exist and 1 when
        // none do. When nothing matches, or menu is null, it returns 0, the same value as a match
        // at position 0.
        if (menu != null)
        {
            for (int i = 0; i < menu.getSize(); i++)
            {
                if (menu.getItem(i) instanceof MainMenuItem)
                {
                    MainMenuItem menuItem = (MainMenuItem) menu.getItem(i);
                    // hasChannels is evaluated again for every MainMenuItem it meets.
                    if ((hasChannels() && menuItem == MainMenuItem.WATCH_TV) || (menuItem == MainMenuItem.CONTENT_BROWSER))
                    {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * On tablets it clears the full-width flag before re-measuring, then opens the left panel and
     * lays it out at the width getLeftPanelWidth now returns. On every device the search
     * navigation entry is then popped, so the activity must still be attached.
     */
    @Override
    public final void onSearchClosed()
    {
        if (DeviceUtils.isTablet())
        {
            final ThreePanel tp = activity.threePanel;
            tp.setPanelState(PanelSlideState.LP_OPENED);
            tp.fullWidthLeftPanel = false;
            tp.leftPanel.measure(View.MeasureSpec.makeMeasureSpec(tp.getLeftPanelWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tp.leftPanel.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            tp.openLeftPanel();
            tp.leftPanel.layout(tp.leftPanel.getLeft(), tp.leftPanel.getTop(), tp.getLeftPanelWidth(), tp.getBottom());
            
        }
        activity.popSearchNavigation();
    }

    /**
     * Splits message codes in two: values from 1000 up are the panel's own delayed work, and lower
     * values are decoded as EventType. For example, onAttach sends 1000 after 70 ms; that
     * repopulates the root model if it is the current level, or expands a PlaylistBrowser that is
     * showing.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // Internal messages start at 1000, above the event ordinals
        if (msg.what >= 1000)
        {
            switch (msg.what)
            {
                case 1000:
                    if (menu instanceof MainMenuModel)
                    {
                        ((MainMenuModel) menu).populateRootList(false);
                    }
                    else if (menu instanceof PlaylistBrowser)
                    {
                        menu.setExpanded(true);
                    }
                    break;

                default:
                    break;
            }
        }
        else
        {
            // fromValue decodes the message code into an EventType.
            EventType event = EventType.fromValue(msg.what);
            // Takes a snapshot of the flag so that every refresh in this message uses the same
            // value.
            boolean isUserSelection = userSelection;
            new StringBuilder().append("handleMessage()==> ").append(event.ordinal()).append(" >>isUserSelection: ").append(isUserSelection);
            switch (event)
            {
                // These events only touch the TV description and remote button; the menu list is
                // not repopulated.
                case ADM_TV_CAPABILITY_ADDED:
                case ADM_TV_CAPABILITY_LOST:
                case AE_ALL_SERVICE_STARTED:
                case TV_DATA_MANAGER_READY:
                case TV_NAME_CHANGED:
                case MANUALY_ADDED_DEVICE_LIST_UPDATED:
                    updateDescription();
                    updateRemoteButton();
                    break;

                // Selecting a different TV can change which root items apply, so the list is
                // rebuilt as well.
                case AE_TV_SELECTION_CHANGE:
                    refreshList(isUserSelection);
                    updateDescription();
                    updateRemoteButton();
                    break;

                // Schedules a delayed playlist update only when the lost server is the selected
                // one and a content browse level is showing. The remote button is updated in every
                // case.
                case ADM_DMS_CAPABILITY_LOST:
                    if (msg.obj instanceof AppDevice)
                    {
                        AppDevice media = (AppDevice) msg.obj;
                        if (getEngine() != null)
                        {
                            AppDevice defaultDms = getEngine().selectedServer;
                            if (media != null && (defaultDms != null && media.equals(defaultDms)))
                            {
                                if (menu instanceof ContentBrowseItem)
                                {
                                    scheduleDelayedUpdate();
                                }

                            }
                        }
                    }
                    updateRemoteButton();
                    break;
                // Expects msg.obj to be a String server id; a null id starts no task. The load
                // runs as a LocalContentLoadTask bound to this panel.
                case DLNA_INTERNAL_SYSTEM_UPDATE:
                {
                    new StringBuilder().append("System Update for: ").append(msg.obj);
                    String dmsUDN = (String) msg.obj;
                    if (dmsUDN != null)
                    {
                        LocalContentLoadTask task = new LocalContentLoadTask(this);
                        task.execute(new String[] {
                            dmsUDN
                        });
                    }

                    break;
                }

                // A null event info starts no task; otherwise an UpnpEventTask processes it.
                case DLNA_CONTAINER_UPDATE:
                {
                    UPnPEventInfo info = (UPnPEventInfo) msg.obj;
                    if (info != null)
                    {
                        UpnpEventTask task = new UpnpEventTask(this);
                        task.execute(new UPnPEventInfo[] {
                            info
                        });
                    }
                    break;
                }

                // Reattaches this panel as listener of a device list level and redraws; other
                // levels are left untouched.
                case BM_FOREGROUND:
                    if (menu instanceof DeviceListAdapter)
                    {
                        menu.setListener(this);
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;

                case AMBILIGHT_STATE_CHANGED:
                    menuAdapter.notifyDataSetChanged();
                    break;

                // Acts only at the root: rebuilds and redraws it, hides the overlay, and sets
                // needsRefresh so the next onResume posts a layout refresh and a hide.
                case DISABLING_UNSUPPORTED_FEATURE:
                    if (menu instanceof MainMenuModel)
                    {
                        ((MainMenuModel) menu).populateRootList(false);
                        menuAdapter.notifyDataSetChanged();
                        activity.hideThreePanelOverlay();
                        needsRefresh = true;
                    }
                    break;

                // Rebuilds the root list unless the selected root item is CONTENT_BROWSER, which
                // keeps that selection undisturbed.
                case NM_WIFI_ENABLED:
                    if (menu instanceof MainMenuModel)
                    {
                        int selectedIndex = menu.getSelectedIndex();
                        if ((MainMenuItem) menu.getItem(selectedIndex) != MainMenuItem.CONTENT_BROWSER)
                        {
                            ((MainMenuModel) menu).populateRootList(false);
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // The no-channels flag is stored as a preference; CHANNEL_LIST_RECEIVED below
                // clears it, and both cases rebuild the list.
                case NO_CHANNELS_DETECTED:
                    Preferences.putBoolean(SettingKey.BOOL_NO_CHANNELS, true);
                    refreshList(isUserSelection);
                    break;
                case CHANNEL_LIST_RECEIVED:
                    if (Preferences.getBoolean(SettingKey.BOOL_NO_CHANNELS))
                    {
                        Preferences.putBoolean(SettingKey.BOOL_NO_CHANNELS, false);
                    }
                    refreshList(isUserSelection);
                    break;
                // Channel, program guide and settings changes can change which root items are
                // offered, so the list is rebuilt and the description refreshed.
                case USER_ACTIVE_CHANNEL_LIST_CHANGED:
                case CHANNEL_MASTER_TABLE_UPDATED:
                case EPG_SIGN_ON_COMPLETED:
                case EPG_SIGN_ON_FAILED:
                case EPG_SIGNED_OUT:
                case TOU_STATUS_UPDATED:
                case REMAINDERS_SETTINGS_STATUS_CHANGED:
                case RECORDINGS_SETTINGS_STATUS_CHANGED:
                case SETTINGS_DATA_CHANGED:
                case OIL_LIST_UPDATED:
                    refreshList(isUserSelection);
                    updateDescription();
                    break;

                // msg.obj holds the playlist name; it is reloaded only when a PlaylistBrowser
                // level is showing and the adapter exists.
                case PLAYLIST_RENAMED:
                    String playlistName = (String) msg.obj;
                    if (menuAdapter != null && menu instanceof PlaylistBrowser)
                    {
                        ((PlaylistBrowser) menu).loadPlaylistByName(playlistName);
                    }
                    break;

                // Only the search results are redrawn; the menu list is not.
                case CHANNEL_LOGO_FETCHED:
                    if (searchLayout != null && searchLayout.searchAdapter != null)
                    {
                        searchLayout.searchAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false tells Handler that the callback did not consume the message, so
        // Handler's own handleMessage also runs.
        return false;
    }

    /**
     * Finishes setup that needs the created view: it makes sure a root menu exists, binds the list
     * and its click handlers, and attaches the adapter. A retained instance keeps its existing
     * menu because initRootMenu only creates one when menu is null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance survives activity recreation, but onAttach and onDetach still run,
        // so the activity reference and handler are rebuilt each time.
        setRetainInstance(true);

        initRootMenu();
        updateDescription();
        View view = getView();
        assert view != null;
        // Over-scroll effects are turned off and a fade-out animation runs on the list when the
        // panel is created.
        ListView list = (ListView) view.findViewById(R.id.left_panel_app_menu);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));

        list.setOnItemClickListener(this);
        searchBox = (EditText) view.findViewById(R.id.left_panel_search);
        searchBox.setOnClickListener(this);
        searchBox.setOnLongClickListener(this);

        overlayHeader = (TextView) view.findViewById(R.id.overlay_header);
        view.findViewById(R.id.overlay_header_container).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.left_panel_app_settings)).setOnClickListener(this);
        view.findViewById(R.id.app_settings_layout).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.left_panel_app_remote)).setOnClickListener(this);
        view.findViewById(R.id.left_panel_app_remote).setOnClickListener(this);
        searchContainer = (RelativeLayout) view.findViewById(R.id.left_panel_search_container);
        // Created after initRootMenu, so menu and rootMenu are already set when the adapter is
        // built and attached.
        menuAdapter = new MenuAdapter(this);
        list.setAdapter(menuAdapter);
        // searchLayout was bound in onCreateView, which runs before this method.
        searchLayout.setAppEngine(getEngine());
        updateRemoteButton();

    }

    /**
     * The host must be a JeevesLauncherActivity, or the cast fails. The handler is rebuilt only if
     * onDetach has cleared it, so the bus registration happens once per attach. A retained menu
     * gets this panel as its listener again.
     */
    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        activity = (JeevesLauncherActivity) context;
        if (handler == null)
        {
            handler = new Handler(this);
            EventBus.register(handler, EVENTS_OF_INTEREST);
        }

        if (menu != null)
        {
            menu.setListener(this);
            new StringBuilder().append(menu);
        }
        if (handler != null)
        {
            // Repopulate the root menu shortly after attaching
            handler.sendEmptyMessageDelayed(1000, 70);
        }
    }

    /**
     * Any tap while attached marks the session as user-driven before it is dispatched by view id.
     * Without an activity the tap is ignored.
     */
    @Override
    public void onClick(View v)
    {
        if (activity != null)
        {
            userSelection = true;
            switch (v.getId())
            {
                case R.id.overlay_header_container:
                    navigateBack();
                    break;

                case R.id.left_panel_app_settings:
                    activity.showSettings();
                    // Both settings-related taps are tracked with the same category, action and
                    // label.
                    Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "LeftPanel", -1L);
                    break;

                case R.id.app_settings_layout:
                    activity.showPairTv();
                    Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "LeftPanel", -1L);
                    break;

                case R.id.left_panel_app_remote:
                    activity.showRemoteControl();
                    break;

                case R.id.left_panel_search:
                    showSearch(SearchMode.TEXT_SEARCH);
                    break;

                // Voice search opens directly when Bluetooth access is already granted; otherwise
                // permissions are requested, and VoiceSearchPermissionListener receives the
                // outcome as judged by allGrantedParser.
                case R.id.left_panel_mic:
                    if (PermissionHelperFragmentActivity.hasBluetoothAccess(activity))
                    {
                        showSearch(SearchMode.VOICE_SEARCH);
                    }
                    else
                    {
                        activity.requestPermissionsWithCallback(PermissionHelperFragmentActivity.bluetoothPermissions, new VoiceSearchPermissionListener(this), PermissionHelperFragmentActivity.allGrantedParser);
                    }

                    break;
                case R.id.search_clear:
                    searchBox.setText("");
                    break;
                default:
                    break;
            }
        }
        if (menu != null)
        {
            new StringBuilder().append("onclick()==> ").append(menu.getPath());
        }
    }

    /**
     * Inflates the layout and binds only the search layout, text watcher, mic button, description
     * text and TV icon; the list and the other buttons are bound in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.left_panel, container, false);
        this.descriptionText = (TextView) view.findViewById(R.id.desc_tv);
        this.tvIcon = (ImageView) view.findViewById(R.id.tv_icon);
        searchLayout = (Searchlayout) view.findViewById(R.id.left_panel_search_layout);
        searchLayout.setSearchUpdateListener(this);
        EditText searchText = (EditText) view.findViewById(R.id.left_panel_search);
        searchText.addTextChangedListener(this);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.left_panel_mic);
        layout.setOnClickListener(this);
        return view;
    }

    /**
     * Clears the activity, unregisters the same events, drops every queued message and runnable
     * (including message 1000 and the playlist runnable), and nulls the handler so the next
     * onAttach builds a fresh one. The current level stops reporting to this panel, and
     * userSelection resets.
     */
    @Override
    public void onDetach()
    {
        activity = null;

        EventBus.unregister(handler, EVENTS_OF_INTEREST);
        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (menu != null)
        {
            menu.setListener(null);
            new StringBuilder().append(this.menu);
        }
        userSelection = false;
        super.onDetach();
    }

    /**
     * Handles taps in the menu list only. In order, it hides the keyboard, switches the content
     * server when a device is picked, opens root menu items, and descends into the child level or
     * holds it as pending. It then launches the CUTV or VOD screen for leaf taps, records the
     * selection on the tapped level and redraws.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (activity != null)
        {
            boolean fromDetailClick = false;
            // Never changed; it is the flag passed to setSelected when the tap has no child level.
            boolean resetRootVersion = true;
            // Keeps the tapped level, since menu may be replaced below.
            BrowseItem oldMenu = menu;
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            switch (parent.getId())
            {
                case R.id.left_panel_app_menu:
                    if (menu != null)
                    {
                        userSelection = true;

                        Object item = menu.getItem(position);
                        // Selecting a server: with none selected, it becomes the selected server
                        // and its content provider starts. When a different one was selected, the
                        // old provider stops before the new one starts. Tapping the already
                        // selected server changes nothing.
                        if (menu instanceof DeviceListAdapter && item instanceof AppDevice)
                        {
                            // With no engine this breaks out of the switch, so the rest of the tap
                            // handling, including the redraw, is skipped.
                            if (getEngine() == null)
                                break;

                            final AppDevice old = getEngine().selectedServer;
                            AppDevice current = (AppDevice) item;

                            if (old == null)
                            {
                                getEngine().selectedServer = current;

                                Service2 service = current.getCapability(ServiceType.CONTENT_PROVIDER);

                                if (service != null)
                                {
                                    service.start();
                                }
                                new StringBuilder().append("DMSID : ").append(current.getDeviceUdn());
                            }
                            else if (!old.equals(current))
                            {
                                Service2 service = old.getCapability(ServiceType.CONTENT_PROVIDER);

                                if (service != null)
                                {
                                    service.stop();
                                }

                                getEngine().selectedServer = current;

                                service = current.getCapability(ServiceType.CONTENT_PROVIDER);
                                if (service != null)
                                {
                                    service.start();
                                }
                                new StringBuilder().append("DMSID : ").append(current.getDeviceUdn());
                            }
                        }
                        // Shared AV objects are cleared on every menu tap, whichever level or item
                        // it is.
                        getEngine().simplyShareManager.clearAvObjects();
                        // A null child means the tapped entry is a leaf with no level below it.
                        BrowseItem newMenu = menu.getChildAt(position);
                        menu.setSelectedIndex(position);

                        // At the root, a MainMenuItem opens its screen in the activity unless the
                        // activity is finishing; the tap is tracked either way.
                        if (menu.getParent() == null)
                        {
                            Object entry = menu.getItem(position);
                            if (entry instanceof MainMenuItem)
                            {
                                if (activity != null && !activity.isFinishing())
                                {
                                    new StringBuilder().append("onItemClick()==>MENU_ITEM parent null ").append(entry);
                                    activity.showMenuItem((MainMenuItem) entry);
                                }
                                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "LeftPanel", -1L);
                            }
                        }

                        // Device list, content browse and playlist levels reset the content
                        // browser; a home submenu instead opens the tapped MainMenuItem.
                        if ((menu instanceof DeviceListAdapter || menu instanceof ContentBrowseItem) || menu instanceof PlaylistBrowser)
                        {
                            activity.resetContentBrowser();
                        }
                        else if (menu instanceof HomeMenuAdapter)
                        {
                            Object subEntry = menu.getItem(position);
                            if (subEntry instanceof MainMenuItem && activity != null && !activity.isFinishing())
                            {
                                new StringBuilder().append("onItemClick()==>MENU_ITEM SubMenu ").append(subEntry);
                                activity.showMenuItem((MainMenuItem) subEntry);
                            }
                        }

                        // A non-empty child becomes the current level only if it already has
                        // children; otherwise it waits as pendingMenu. Either way it is then
                        // expanded. For an empty child, PlaylistEntry is held as pending, and
                        // other children with entries become current. An unloaded PlaylistBrowser
                        // with no children waits as pending with the spinner, and any remaining
                        // child is passed to the activity as a detail tap.
                        if (newMenu != null)
                        {
                            // Only one level may be pending; the previous one stops reporting
                            // before it is replaced.
                            if (pendingMenu != null)
                            {
                                pendingMenu.setListener(null);
                                pendingMenu = null;
                            }
                            // Makes the child report its loading progress to onItemChanged.
                            newMenu.setListener(this);

                            // Links the child back to the tapped level so navigateBack can return
                            // via getParent.
                            newMenu.addChild(menu);
                            newMenu.setData(menu.getItem(position));

                            if (!newMenu.isEmpty())
                            {
                                if (newMenu.getChildCount() > 0)
                                {
                                    menu.setListener(null);
                                    menu = newMenu;
                                    startMenuEnterAnimation();
                                }
                                else
                                {
                                    pendingMenu = newMenu;
                                }
                                newMenu.setExpanded(true);
                            }
                            else
                            {
                                // A PlaylistBrowser keeps reporting to this panel; any other level
                                // is detached here.
                                if (!(menu instanceof PlaylistBrowser))
                                {
                                    menu.setListener(null);
                                }

                                if (newMenu.getChildCount() > 0 || newMenu instanceof PlaylistEntry)
                                {
                                    if (newMenu instanceof PlaylistEntry)
                                    {
                                        // Tapping position 0 in a playlist opens the entry as a
                                        // normal tap; for example, position 3 sets fromDetailClick
                                        // to true.
                                        fromDetailClick = (position != 0) ? true : false;
                                        pendingMenu = newMenu;
                                    }
                                    else
                                    {
                                        menu = newMenu;
                                    }
                                    startMenuEnterAnimation();
                                    activity.onMenuItemClicked(newMenu, fromDetailClick, false);
                                }
                                else if (newMenu.getChildCount() == 0 && newMenu instanceof PlaylistBrowser && !((PlaylistBrowser) newMenu).loaded)
                                {
                                    pendingMenu = newMenu;
                                    updateSearchingIcon(newMenu);
                                }
                                else
                                {
                                    activity.onMenuItemClicked(newMenu, true, false);
                                }
                            }
                            updateSearchingIcon(newMenu);
                        }

                        // Handles a leaf tap inside a CUTV or VOD level: the panels close, and the
                        // matching screen opens unless it is already on top of the back stack.
                        if (menu instanceof CutvItemProvider || menu instanceof VodStoreSelector)
                        {
                            if (newMenu == null)
                            {
                                activity.threePanel.closePanels();

                                // check what we are in
                                boolean cutvOn = false;
                                if (menu.getType() == ItemType.CUTV_ITEM)
                                {
                                    cutvOn = true;
                                }

                                boolean contentBrowserOn = false;
                                // The entry count minus one is the top entry's index; with an
                                // empty back stack it is -1, so no check runs and the screen is
                                // launched.
                                int fragmentCount = activity.fragmentManager.getBackStackEntryCount() - 1;
                                if (fragmentCount >= 0)
                                {
                                    String name = activity.fragmentManager.getBackStackEntryAt(fragmentCount).getName();
                                    BaseMainFragment nextFragment = (BaseMainFragment) activity.fragmentManager.findFragmentByTag(name);
                                    // A CutvFragment counts only for CUTV_ITEM and a VodFragment
                                    // only for other types, so switching between the two still
                                    // opens the other screen.
                                    if (nextFragment != null && nextFragment instanceof CutvFragment && cutvOn)
                                    {
                                        contentBrowserOn = true;
                                    }
                                    if (nextFragment != null && nextFragment instanceof VodFragment && !cutvOn)
                                    {
                                        contentBrowserOn = true;
                                    }
                                }

                                // launch
                                if (!contentBrowserOn && menu.getType() == ItemType.CUTV_ITEM)
                                {
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        activity.showMenuItem(MainMenuItem.CUTV);
                                    }
                                }
                                else if (!contentBrowserOn && menu.getType() == ItemType.VOD_ITEM)
                                {
                                    if (activity != null && !activity.isFinishing())
                                    {
                                        activity.showMenuItem(MainMenuItem.VOD);
                                    }
                                }
                            }
                        }
                        // The selection is recorded on the tapped level; the flag is false when
                        // descending and resetRootVersion (true) for a leaf tap.
                        oldMenu.setSelected(position, (newMenu != null) ? false : resetRootVersion);
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * A long press acts as a tap on the search box, opening text search, and returns false to
     * report the long press as not consumed.
     */
    @Override
    public boolean onLongClick(View v)
    {
        searchBox.performClick();
        return false;
    }

    /**
     * Always redraws and refreshes the description. A pending refresh from a disabled feature
     * posts the layout refresher and a hide runnable onto the view's queue.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        menuAdapter.notifyDataSetChanged();
        updateDescription();

        if (needsRefresh)
        {
            postLayoutUpdate();
            View view = getView();
            if (view != null)
            {
                view.post(new LeftPanelHideRunnable(this));
            }
        }
        // Cleared even when there was no view to post to, so a missed refresh is not retried.
        needsRefresh = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Posting runs the refresher after the current UI work; without a view nothing is scheduled.
     */
    final void postLayoutUpdate()
    {
        View view = getView();
        if (view != null)
        {
            view.post(new LeftPanelRefresher(this));
        }
    }

    /**
     * Plays the right-enter animation on the list when descending; navigateBack plays the
     * left-enter one.
     */
    final void startMenuEnterAnimation()
    {
        View view = getView();
        if (view != null)
        {
            ListView list = (ListView) view.findViewById(R.id.left_panel_app_menu);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.transition_right_enter);
            list.startAnimation(animation);
        }
    }

    /**
     * Builds the root only when there is no current level, so repeated calls from
     * onActivityCreated and panel opening keep the user's depth. The root gets a null parent link
     * and selected index -1.
     */
    private void initRootMenu()
    {
        if (menu == null)
        {
            rootMenu = new MainMenuModel(this);
            menu = rootMenu;
            menu.addChild(null);
            menu.setSelectedIndex(-1);
        }
    }

    /**
     * The 400 ms delay gives the content server change time to settle; onDetach removes the
     * runnable if it has not run.
     */
    final void scheduleDelayedUpdate()
    {
        if (handler != null)
        {
            handler.postDelayed(new LeftPanelPlaylistRunnable(this), 400);
        }
    }

    /**
     * True only when a device is selected and the DeviceFunctionFactory check below accepts it.
     */
    final boolean isTvConnected()
    {
        boolean tvConnected = false;
        final AppDevice defaultTv = getDeviceManager();

        if (defaultTv != null)
        {
            tvConnected = DeviceFunctionFactory.hasAmbilight(defaultTv);
        }
        return tvConnected;
    }

    /**
     * Plays the back animation whenever the view exists, even at the root. It drops any pending
     * level, and if the current level has a parent it switches to it, reattaches the listener,
     * redraws, tells the activity and updates the spinner, returning true. At the root, or with no
     * menu, it returns false, meaning no level was popped.
     */
    public final boolean navigateBack()
    {
        View view = getView();
        if (view != null)
        {
            ListView list = (ListView) view.findViewById(R.id.left_panel_app_menu);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.transition_left_enter);
            list.startAnimation(animation);
        }
        if (menu != null)
        {
            BrowseItem parent = menu.getParent();
            if (pendingMenu != null)
            {
                pendingMenu.setListener(null);
                pendingMenu = null;
            }
            if (parent != null)
            {
                // Clears the stored parent link on the level being left and stops it reporting,
                // before the parent becomes current.
                menu.addChild(null);
                menu.setListener(null);
                menu = parent;
                menu.setListener(this);
                menuAdapter.notifyDataSetChanged();
                activity.onMenuItemClicked(menu, false, false);
                updateSearchingIcon(menu);
                return true;
            }

        }

        if (menu != null)
        {
            new StringBuilder().append(TAG).append("onitemclick");
            new StringBuilder().append(menu);
        }
        return false;
    }
}
