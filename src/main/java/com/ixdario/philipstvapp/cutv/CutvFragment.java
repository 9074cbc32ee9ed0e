/*
 * Shows the catch-up TV overview: a grid of programs for the selected broadcaster with a sort bar
 * above it, or an inline text message when no content can be shown. Updates arrive three ways:
 * event-bus messages and two refresh timers both land in handleMessage on one Handler, and the
 * CutvManager calls the EpgView methods once onResume has set this fragment as its listener.
 * refreshState decides between showing a message and loading the current filter, and
 * showProgramList swaps in each new item list. Event-bus registration lasts from onStart to
 * onStop, and the timers are started from onAttach and onIndexChanged and cancelled in onDetach.
 */
package com.ixdario.philipstvapp.cutv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.EnterExitListener;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.MessageCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.CutvManager;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.EpgView;
import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramCategory;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.ChannelGridView;
import com.ixdario.philipstvapp.widgets.IndexListener;
import com.ixdario.philipstvapp.widgets.ListPicker;

import java.util.ArrayList;
import java.util.List;

public class CutvFragment extends BaseMainFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageCallback, EpgView, IndexListener
{
    static final String TAG = CutvFragment.class.getSimpleName();
    /**
     * Message codes for the two refresh timers; both sit at or above MSG_GROUP, which is how
     * handleMessage tells them apart from event-bus messages whose what value comes from
     * EventType.
     */
    private static final int MSG_REFRESH_POPULAR = 1001;
    private static final int MSG_REFRESH_FAV = 1002;
    private static final int MSG_GROUP = 1000;
    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: 7200000 ms is 2 hours between popular
     * refreshes, and 300000 ms is 5 minutes between favorites refreshes.
     */
    private static final int REFRESH_POPULAR_FEATURES_REQUEST = 7200000;
    private static final int REFRESH_FAV_FEATURES_REQUEST = 300000;
    /**
     * Handler with this fragment as callback; it receives both the event-bus messages and the
     * delayed refresh messages, so all of them are handled in handleMessage.
     */
    private final Handler handler = new Handler(this);
    final CutvGridAdapter gridAdapter = new CutvGridAdapter(this);
    ChannelGridView channelGrid = null;
    /**
     * Programs currently in the grid, as a raw list of Program; it is the very list passed to
     * showProgramList, not a copy, and is null before the first result.
     */
    List items = null;
    /**
     * Events this fragment listens for, registered on the handler in onStart and unregistered in
     * onStop and again in onDetach.
     */
    private static final EventType[] eventTypes =
        {
            EventType.CUTV_ITEMS_LOADING, EventType.NM_NETWORK_CHANGED, EventType.NM_WIFI_ENABLED,
            EventType.NM_MOBILE_ENABLED, EventType.NM_WIFI_DISABLED, EventType.NM_MOBILE_DISABLED,
            EventType.TVC_EPG_SOURCE_UPDATED, EventType.AE_TV_SELECTION_CHANGE, EventType.TV_DATA_MANAGER_READY,
            EventType.ADM_TV_CAPABILITY_ADDED, EventType.ADM_TV_CAPABILITY_LOST, EventType.EPG_SIGN_ON_COMPLETED,
            EventType.CUTV_FETCH_ERROR, EventType.CUTV_ITEMS_FETCHED, EventType.GN_AUTH_TOKEN_FAILED, EventType.MARKED_FAV,
            EventType.FAV_CUTV_ITEMS_FETCHED, EventType.GN_AUTH_TOKEN_UPDATED
        };
    private EpgManager epgConfig = null;
    RelativeLayout inlineMessage = null;
    private TextView messageText = null;
    RelativeLayout ipEnableMessage = null;
    private JeevesLauncherActivity activity = null;
    RelativeLayout loadingView = null;
    Resources resources = null;
    private ListPicker sortPicker = null;
    RelativeLayout sortBar = null;
    /**
     * Both controller fields are taken from AppEngine in onCreateView and stay null when the
     * engine is missing, which is why nearly every use checks them for null.
     */
    CutvManager epgController = null;

    // ================================================================//
    // Private
    // ================================================================//

    private void refreshUi()
    {
        // activity is cleared in onDetach, so nothing is posted once the fragment is detached.
        if(activity != null)
        {
            activity.runOnUiThread(new ShowContentRunnable(this));
        }
    }

    /**
     * Flips the program's current favorite flag and sends the new value with its id and grid
     * position to the controller; nothing happens without a controller or program.
     */
    static void toggleFavorite(CutvFragment fragment, Program program, int position)
    {
        if(fragment.epgController != null && program != null)
        {
            fragment.epgController.updateFavorite(!program.favorite, program.id, position);
        }
    }

    static void displayMessage(CutvFragment fragment, String message)
    {
        fragment.showMessage(message);
    }

    /**
     * Shows the filter at position for the selected broadcaster: unexpired cached data is
     * redisplayed through refreshItems, otherwise a refresh is requested and the filter loaded
     * again. Does nothing when no broadcaster, or one without an id, is selected.
     */
    private void applyFilter(int position)
    {
        if(epgController != null && epgController.selectedBroadcaster != null)
        {
            String channelId = epgController.selectedBroadcaster.id;

            if(channelId != null)
            {
                if(!epgController.isDataExpired(position))
                {
                    epgController.refreshItems(position);
                }
                else
                {
                    epgController.requestRefresh(position);
                    epgController.loadFilter(position);
                }
            }
        }
    }

    /**
     * Replaces the grid content with a text message: hides the IP-enable bar and loading view and
     * clears items so the adapter shows nothing, while the grid and its sort bar header stay
     * visible so the filter can still be changed.
     */
    private void showMessage(String message)
    {
        if(ipEnableMessage != null)
        {
            ipEnableMessage.setVisibility(View.GONE);
        }
        if(inlineMessage != null)
        {
            inlineMessage.setVisibility(View.VISIBLE);
        }
        if(messageText != null)
        {
            messageText.setText(message);
        }
        if(items != null)
        {
            // This empties the list that showProgramList received, since items is not a copy.
            items.clear();
            gridAdapter.notifyDataSetChanged();
        }
        if(channelGrid != null)
        {
            channelGrid.setVisibility(View.VISIBLE);
        }
        if(sortBar != null)
        {
            sortBar.setVisibility(View.VISIBLE);
        }
        if(loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses what the screen shows, checked in this order: pairing message without a device
     * manager; redisplay of cached, unexpired data for the selected broadcaster; sign-on message;
     * not-in-IP-EPG message; missing recommender config message; otherwise load the current
     * filter. Because the cache check comes second, unexpired data stays on screen even before
     * sign-on completes.
     */
    private void refreshState()
    {
        // message should be shown according to following boolean flags
        boolean noValidDevice = true, noSignedOnTVC = true, noRecommenderData = true;

        int sortIndex = 0;
        if(epgController != null)
        {
            sortIndex = epgController.selectedFilterIndex;
        }

        // epgSupported comes from isEpgNotBroadcast on the EPG manager; when it is false the IP
        // EPG message below is shown.
        boolean epgSupported = epgConfig != null && epgConfig.isEpgNotBroadcast();

        noValidDevice = getDeviceManager() == null;

        noRecommenderData = true;

        if(epgConfig != null)
        {
            String data = epgConfig.getConfigValue("recommender_data");
            // Recommender data counts as missing when the config value is null or empty, and also
            // when there is no EPG manager at all.
            noRecommenderData = (data == null || data.isEmpty());
        }

        noSignedOnTVC = !(epgConfig != null && epgConfig.isSignOnCompleted());

        if(noValidDevice)
        {
            showMessage(resources.getString(R.string.pairing_page_message));
        }
        else if(epgController != null && epgController.selectedBroadcaster != null && !epgController.isDataExpired(sortIndex))
        {
            epgController.refreshItems(sortIndex);
        }
        else if(noSignedOnTVC)
        {
            showMessage(resources.getString(R.string.notify_sign_on_tv));
        }
        else if(!epgSupported)
        {
            showMessage(resources.getString(R.string.notify_not_in_ipepg));
            boolean noAsk = Preferences.getBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK);

            if(ipEnableMessage != null)
            {
                if(noAsk)
                {
                    ipEnableMessage.setVisibility(View.VISIBLE);
                }
                else
                {
                    ipEnableMessage.setVisibility(View.GONE);
                }
            }

        }
        else if(noRecommenderData)
        {
            showMessage(resources.getString(R.string.Ontv_country));
        }
        else
        {
            // Reached only when every check passes; applyFilter may still do nothing if no
            // broadcaster is selected, but refreshUi posts a content refresh either way.
            applyFilter(sortIndex);
            refreshUi();
        }
    }

    /**
     * Cancels both refresh timers and starts the one matching the current filter, so at most one
     * is pending; categories other than POPULAR and FAVORITE get none. On first attach
     * epgController is normally still null, because onCreateView runs after onAttach, so the index
     * falls back to 0.
     */
    private void createRefreshTimers()
    {
        handler.removeMessages(MSG_REFRESH_POPULAR);
        handler.removeMessages(MSG_REFRESH_FAV);
        int sortIndex = 0;
        if(epgController != null)
        {
            sortIndex = epgController.selectedFilterIndex;
        }
        // selectedFilterIndex is used as a ProgramCategory ordinal, so it must stay below the
        // number of enum constants or this lookup throws.
        ProgramCategory categoryType = ProgramCategory.values()[sortIndex];
        switch(categoryType)
        {
        case POPULAR:
            handler.sendEmptyMessageDelayed(MSG_REFRESH_POPULAR, REFRESH_POPULAR_FEATURES_REQUEST);
            break;
        case FAVORITE:
            handler.sendEmptyMessageDelayed(MSG_REFRESH_FAV, REFRESH_FAV_FEATURES_REQUEST);
            break;
        default:
            break;
        }
    }

    // ================================================================//
    // Public
    // ================================================================//

    @Override
    public final void onMessage(String message)
    {

    }

    /**
     * Accepts a program list only when resultType matches, ignoring case, the label of the
     * currently selected category; e.g. a popular result arriving after the user switched to
     * favorites is discarded. A null or empty list shows the no-content state instead of the grid.
     */
    @Override
    public final void showProgramList(String channelID, String resultType, List response)
    {
        int sortIndex = 0;
        if(epgController != null)
        {
            sortIndex = epgController.selectedFilterIndex;
        }
        ProgramCategory categoryType = ProgramCategory.values()[sortIndex];
        if(categoryType == null || !categoryType.label.equalsIgnoreCase(resultType))
        {
            return;
        }

        items = response;
        if(items == null || items.isEmpty())
        {
            if(activity != null)
            {
                activity.runOnUiThread(new ShowNoContentRunnable(this));
            }
        }
        else
        {
            refreshUi();
        }
    }

    @Override
    public final void showChannelList(List channels)
    {
        if(activity == null)
        {
            return;
        }
        activity.showCutvDetails(channels, 0, true, false);
    }

    @Override
    public final void showSeriesPrograms(List response, Program program)
    {
        if(activity == null)
        {
            return;
        }
        // Opens details at the tapped program's position in the series list, falling back to the
        // first entry when the program is not in it.
        int index = response.indexOf(program);
        if(index >= 0)
        {
            activity.showCutvDetails(response, index, true, true);
        }
        else
        {
            activity.showCutvDetails(response, 0, true, false);
        }
    }

    /**
     * Called by the sort picker; keeps picker and controller index in step, loads the new filter
     * and restarts the refresh timers for the new category.
     */
    @Override
    public final void onIndexChanged(int index)
    {
        sortPicker.setSelectedItem(index);
        if(epgController != null)
        {
            epgController.selectedFilterIndex = index;
            applyFilter(index);
        }
        createRefreshTimers();
    }

    @Override
    public final void onShown()
    {
        super.onShown();
        TopBar topBar = activity.topBar;
        topBar.setTitle(getString(R.string.menu_catch_up_tv));
        topBar.setupLeftButton(true);
    }

    /**
     * Returns true when the grid is empty or scrolled fully to the top, meaning position 0 is
     * first visible and its child's top is at 0; any scroll away from that returns false.
     */
    @Override
    public final boolean hasActionBar()
    {
        boolean hidePlayer = true;
        if(gridAdapter.getCount() > 0)
        {
            View view = channelGrid.getChildAt(0);
            if(channelGrid.getFirstVisiblePosition() != 0 || view == null || view.getTop() != 0)
                hidePlayer = false;
        }
        return hidePlayer;
    }

    @Override
    public final boolean isLoading()
    {
        return true;
    }

    /**
     * what values at or above MSG_GROUP are refresh timers, lower ones are event-bus events
     * decoded with EventType.fromValue. Returning false lets the Handler also run its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        int sortIndex = 0;
        ProgramCategory categoryType = null;
        if(epgController != null)
        {
            sortIndex = epgController.selectedFilterIndex;
        }
        if(msg.what >= MSG_GROUP)
        {// Refresh messages
            switch(msg.what)
            {
            // Each refresh timer reschedules itself before reloading while the selected category
            // still matches; once the user has switched away, the pending message is removed and
            // the chain stops.
            case MSG_REFRESH_POPULAR:
                categoryType = ProgramCategory.values()[sortIndex];
                if(categoryType == null || categoryType != ProgramCategory.POPULAR)
                {
                    handler.removeMessages(MSG_REFRESH_POPULAR);
                }
                else
                {
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_POPULAR, REFRESH_POPULAR_FEATURES_REQUEST);
                    if(epgController != null)
                    {
                        epgController.requestRefresh(sortIndex);
                        epgController.loadFilter(sortIndex);
                    }
                }
                break;
            case MSG_REFRESH_FAV:
                categoryType = ProgramCategory.values()[sortIndex];
                if(categoryType == null || categoryType != ProgramCategory.FAVORITE)
                {
                    handler.removeMessages(MSG_REFRESH_FAV);
                }
                else
                {
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_FAV, REFRESH_FAV_FEATURES_REQUEST);
                    if(epgController != null)
                    {
                        epgController.requestRefresh(sortIndex);
                        epgController.loadFilter(sortIndex);
                    }
                }
                break;
            }
        }
        else
        {// Event type messages
            EventType event = EventType.fromValue(msg.what);

            switch(event)
            {
            // These views are set in onCreateView, which runs before onStart registers for events.
            case CUTV_ITEMS_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                inlineMessage.setVisibility(View.GONE);
                break;
            // All these device, sign-on, network and token events lead to the same full
            // re-evaluation in refreshState.
            case GN_AUTH_TOKEN_FAILED:// no break
            case AE_TV_SELECTION_CHANGE:// no break
            case TV_DATA_MANAGER_READY:// no break
            case ADM_TV_CAPABILITY_ADDED:// no break
            case ADM_TV_CAPABILITY_LOST:// no break
            case EPG_SIGN_ON_COMPLETED:// no break
            case NM_NETWORK_CHANGED:// no break
            case NM_WIFI_ENABLED:// no break
            case NM_MOBILE_ENABLED:// no break
            case NM_WIFI_DISABLED:// no break
            case NM_MOBILE_DISABLED:// no break
            case TVC_EPG_SOURCE_UPDATED:// no break
            case GN_AUTH_TOKEN_UPDATED:
                refreshState();
                break;
            case MARKED_FAV:
                // A favorite change only needs the existing cells redrawn, not a reload.
                gridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }

        return false;
    }

    // ================================================================//
    // Fragment Lifecycle
    // ================================================================//
    @Override
    public final int getLayoutId()
    {
        return 0;
    }

    @Override
    public final void showError()
    {
        activity.runOnUiThread(new ShowNotConnectedRunnable(this));
    }

    @Override
    public final void showNoData()
    {
        sortPicker.setSelectedItem(0);// 0-->RECOMMENDED
    }

    @Override
    public final ScreenId getScreenName()
    {
        return ScreenId.CUTV_OVERVIEW;
    }

    /**
     * Wires listeners and fills the sort picker; the first three labels take indices 0 to 2, the
     * index later stored as selectedFilterIndex, and the AppUtils filters follow. The sort bar is
     * then moved out of its layout into the grid's header, so it scrolls with the programs and
     * takes the first grid row.
     */
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        channelGrid.setOnItemLongClickListener(this);
        channelGrid.setOnItemClickListener(this);
        sortPicker.setLpEventListener(this);
        ArrayList<String> filters = new ArrayList<String>();
        filters.add(getResources().getString(R.string.cop_filter_cutv_vod_recommended));
        filters.add(getResources().getString(R.string.cop_filter_cutv_vod_popular));
        filters.add(getResources().getString(R.string.onlineTV_favorites));
        filters.addAll(AppUtils.getAvailableFilters(activity));
        sortPicker.setItemsList(filters);
        // resources must be set before refreshState runs, which happens from onResume and from
        // events after onStart.
        resources = getResources();

        ((RelativeLayout) channelGrid.getParent()).removeView(sortBar);
        channelGrid.addHeaderView(sortBar);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity instanceof JeevesLauncherActivity)
        {
            this.activity = (JeevesLauncherActivity) activity;
        }
        createRefreshTimers();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.donot_ask_button:
            Preferences.putBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK, false);
            if(ipEnableMessage != null)
            {
                ipEnableMessage.setVisibility(View.GONE);
            }
            break;
        case R.id.enable_ip_button:
            EnterExitListener remoteTap = DeviceFunctionFactory.createPhotoFunction(getDeviceManager(), this);
            remoteTap.onEnter();
            break;
        default:
            // No default clause
            break;
        }
    }

    /**
     * Inflates the layout and looks up every view; messageText and sortPicker are searched inside
     * their parent views, and both buttons inside the IP-enable panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the screen
        View screen = inflater.inflate(R.layout.cutv_main_screen, container, false);
        // channel grid layout is grid layout
        channelGrid = (ChannelGridView) screen.findViewById(R.id.cutv_tv_grid);
        inlineMessage = (RelativeLayout) screen.findViewById(R.id.inline_message);
        messageText = (TextView) inlineMessage.findViewById(R.id.epg_content_alert);
        ipEnableMessage = (RelativeLayout) screen.findViewById(R.id.epg_ip_enable_message);
        loadingView = (RelativeLayout) screen.findViewById(R.id.on_tv_loading);
        sortBar = (RelativeLayout) screen.findViewById(R.id.cutv_sortbar_layout);
        sortPicker = (ListPicker) sortBar.findViewById(R.id.ListPickerDropDown);

        // handle buttons
        LinearLayout parentPanel = (LinearLayout) ipEnableMessage.findViewById(R.id.enable_disable_message);
        Button b = (Button) parentPanel.findViewById(R.id.donot_ask_button);
        b.setOnClickListener(this);
        b = (Button) parentPanel.findViewById(R.id.enable_ip_button);
        b.setOnClickListener(this);

        // Without an engine epgConfig and epgController stay null, so refreshState stops at the
        // pairing or sign-on message.
        AppEngine engine = AppEngine.getInstance();
        if(engine != null)
        {
            epgConfig = engine.epgManager;
            epgController = epgConfig.todRecommender;
        }

        return screen;
    }

    /**
     * Stops both refresh timers and the event subscription, and clears activity so later callbacks
     * that check it do nothing.
     */
    @Override
    public void onDetach()
    {
        handler.removeMessages(MSG_REFRESH_FAV);
        handler.removeMessages(MSG_REFRESH_POPULAR);
        EventBus.unregister(handler, eventTypes);
        activity = null;
        super.onDetach();
    }

    /**
     * Logs the tap, then either opens details for a single program or asks the controller to load
     * the programs of its series.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "CutvOverView", -1);
        if(items != null && activity != null && items.size() > 0)
        {
            // Grid positions include the sort-bar header row, so one row of columns is subtracted:
            // with 3 columns, position 5 is item 2, and positions 0 to 2 fall on the header and
            // are ignored.
            int itemPos = position - channelGrid.getNumColumns();
            if(itemPos >= 0 && itemPos < items.size())
            {
                Program program = (Program) items.get(itemPos);
                if(program != null)
                {
                    boolean singleProgram = !(program.series && (program.seriesId == null || !program.seriesId.isEmpty()));
                    if(singleProgram)
                    {
                        activity.showCutvDetails(items, itemPos, true, false);
                    }
                    else
                    {// Ask for series data
                        if(epgController != null)
                        {
                            epgController.loadPrograms(epgController.selectedBroadcaster, ProgramCategory.SERIES, program);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes the long-pressed program to the TV, only when no device is selected or the device has
     * JSON notification capability; the header offset matches onItemClick. Always returns true, so
     * the long press is consumed and not also handled as a click.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        if(activity != null && items != null)
        {
            AppEngine engine = AppEngine.getInstance();
            AppDevice selectedDevice = engine.selectedDevice;
            if(selectedDevice == null || selectedDevice.hasCapability(ServiceType.JSON_NOTIFICATION))
            {
                int itemPos = position - channelGrid.getNumColumns();
                if(itemPos < 0 || itemPos >= items.size())
                {
                    return true;
                }
                Program item = (Program) items.get(itemPos);

                // The factory may return null, in which case only analytics and onOnlineTvSelected
                // run.
                TapCallback callback = DeviceFunctionFactory.createRemoteFunction(selectedDevice, new CutvFragmentCallback(this),
                    item.startTime, MediaType.CUTV, item.id, "");
                if(callback != null)
                {
                    callback.onTap();
                }
                Analytics.trackEvent(EventCategory.INTENT_PUSH, EventAction.IP_CUTV, "CutvOverView", -1);
                activity.onOnlineTvSelected((Program) items.get(itemPos));
            }
        }
        return true;
    }

    /**
     * Sets this fragment as the controller's listener so its results reach showProgramList and the
     * other EpgView methods, syncs the picker with the stored filter and re-evaluates the screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // attach listener
        int sortIndex = 0;
        if(epgController != null)
        {
            epgController.setListener(this);
            sortIndex = epgController.selectedFilterIndex;
        }
        sortPicker.setSelectedItem(sortIndex);// 0-->RECOMMENDED
        refreshState();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // initiate adapter
        channelGrid.setAdapter(gridAdapter);
        // Paired with unregister in onStop, so no events are handled while the fragment is
        // stopped.
        EventBus.register(handler, eventTypes);
    }

    @Override
    public void onStop()
    {
        channelGrid.setAdapter(null);
        EventBus.unregister(handler, eventTypes);
        super.onStop();
    }

    /**
     * Whether the grid is scrolled so that its last item ends at the grid's bottom edge.
     */
    @Override
    public final boolean isPlayerVisible()
    {
        boolean playerVisible = false;
        int count = gridAdapter != null ? gridAdapter.getCount() : 0;
        if(channelGrid != null)
        {

            int firstView = channelGrid.getFirstVisiblePosition();
            int lastView = channelGrid.getLastVisiblePosition();
            // Child views are indexed from the first visible position: with first 4 and last 9,
            // child 5 is the last visible cell.
            View lastItem = channelGrid.getChildAt(lastView - firstView);
            int listHeight = channelGrid.getMeasuredHeight();
            // count becomes the last adapter index, compared with the last visible position.
            count = count - 1;
            playerVisible = count == lastView && lastItem != null && lastItem.getBottom() == listHeight;
        }
        return playerVisible;
    }

    /**
     * Posts an app notification with the server-not-connected text on the event bus.
     */
    @Override
    public final void hideLoading()
    {
        String message = getResources().getString(R.string.vod_server_not_connected);
        BaseEventSource eventSource = new BaseEventSource(message, AppEvent.MAEKING_FAV_FAILED);
        EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, eventSource);
    }
}
