/*
 * Shows a grid of video-on-demand items under a genre picker and decides what to load or which
 * message to show. The picker position is mapped to a category (recommended, popular or a specific
 * genre) and handed to a VodDataLoader taken from the EPG manager, which reports back through the
 * VodListener callbacks; these post view updates to the UI thread. Lifecycle order matters:
 * onAttach creates the handler and refresh timer, onCreateView finds the views, onActivityCreated
 * wires the adapter, picker and loader, onStart and onStop attach the adapter and event-bus
 * registration, and onDetach and onDestroy drop them again. Taps open item details, and long
 * presses open the item through a remote function on the selected TV.
 */
package com.ixdario.philipstvapp.vod;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.epg.EpgManager;
import com.ixdario.philipstvapp.epg.ProgramDetails;
import com.ixdario.philipstvapp.epg.Supplier;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.Analytics;
import com.ixdario.philipstvapp.infra.EventAction;
import com.ixdario.philipstvapp.infra.EventCategory;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.DownloadRunnable;
import com.ixdario.philipstvapp.services.Priority;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.MediaType;
import com.ixdario.philipstvapp.tvdata.MessageCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TapCallback;
import com.ixdario.philipstvapp.utils.ContentEncoding;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.widgets.ChannelGridView;
import com.ixdario.philipstvapp.widgets.IndexListener;
import com.ixdario.philipstvapp.widgets.ListPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the handler callback for event-bus and timer messages, the click listener for the
 * IP-enable buttons, the grid click and long-click listener, the VodListener for loader results
 * and the IndexListener for the genre picker.
 */
public class VodFragment extends BaseMainFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageCallback, VodListener, IndexListener {

    final static String TAG = VodFragment.class.getSimpleName();

    /**
     * Events the handler is registered for in onStart and unregistered from in onStop.
     */
    private static final EventType[] watchedEvents =
        new EventType[] {
            EventType.VOD_ITEMS_LOADING,
            EventType.NM_NETWORK_CHANGED,
            EventType.NM_WIFI_ENABLED,
            EventType.NM_MOBILE_ENABLED,
            EventType.NM_WIFI_DISABLED,
            EventType.NM_MOBILE_DISABLED,
            EventType.TVC_EPG_SOURCE_UPDATED,
            EventType.AE_TV_SELECTION_CHANGE,
            EventType.TV_DATA_MANAGER_READY,
            EventType.ADM_TV_CAPABILITY_ADDED,
            EventType.ADM_TV_CAPABILITY_LOST,
            EventType.EPG_SIGN_ON_COMPLETED,
            EventType.GN_AUTH_TOKEN_FAILED,
            EventType.GN_AUTH_TOKEN_UPDATED };

    ChannelGridView gridView;

    VodGridAdapter adapter;

    /**
     * Items currently shown; replaced wholesale by onVodDataFetched, cleared by showInlineMessage
     * and read with a header offset by the click handlers.
     */
    List             vodItems;

    private ListPicker        sortPicker;

    private EpgManager        epgSource;

    RelativeLayout            ipEnableMessage;

    RelativeLayout            loadingView;

    private TextView alertText;

    private Handler           handler;

    /**
     * Picker entries in display order: the recommended label only when hasRecommended is set, then
     * the popular label, then the genre names taken from the loader's genre map keys.
     */
    private List              genres;

    RelativeLayout            sortBar;

    RelativeLayout            inlineMessage;

    /**
     * Picker position, which selectGenreAt, handleMessage and onResume map to a category;
     * resetSelection and onDetach set it back to 0.
     */
    private int               selectedIndex;

    Resources                 resources;

    /**
     * Copy of the BOOL_PERSONAL_RECOMMENDATION preference, taken whenever genres is built; when
     * false there is no recommended entry, so every picker position is shifted by one before it is
     * mapped.
     */
    private boolean           hasRecommended = false;

    /**
     * Taken from the EPG manager's vodRecommender in onActivityCreated, where this fragment
     * becomes its listener; onDestroy removes that listener before dropping the reference, so
     * later loader callbacks do not reach a destroyed fragment.
     */
    private VodDataLoader     presenter;

    /**
     * Set once genre names from the loader's map are in genres; from then on onGenresFetched
     * rebuilds the list from scratch instead of appending to it.
     */
    private boolean           genresLoaded   = false;

    /**
     * Item of the last valid long press, kept on the fragment while the rent dialog is open.
     */
    ProgramDetails            selectedItem;

    private int               bgHeight;

    /**
     * Supplier choice dialog built on each long press of an item with several tags; openVodDetails
     * dismisses it if it is still showing.
     */
    private AlertDialog       rentDialog;

    public VodFragment() {
    }

    /**
     * Does nothing unless getDeviceManager returns null or the device supports JSON notifications.
     * Otherwise a remote function is built for the engine's selected TV from the supplier's
     * category, id and element id, and tapped if one was created; then the event is tracked, an
     * open rent dialog is closed and the launcher activity is told which item was chosen.
     */
    void openVodDetails(ProgramDetails selectedItem, Supplier item) {
        AppDevice selectedTv = AppEngine.getInstance().selectedDevice;
        AppDevice device = getDeviceManager();
        if (device == null || device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            TapCallback callback =
                DeviceFunctionFactory.createRemoteFunction(selectedTv, new VodLoadCallback(this), item.category, MediaType.VOD,
                    item.supplierId, item.supplierElementId);
            if (callback != null) {
                callback.onTap();
            }
            Analytics.trackEvent(EventCategory.INTENT_PUSH, EventAction.IP_VOD, "VodDetails", -1L);
            if (rentDialog != null && rentDialog.isShowing()) {
                rentDialog.dismiss();
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof JeevesLauncherActivity) {
                ((JeevesLauncherActivity) activity).onVodItemSelected(selectedItem);
            }
        }
    }

    /**
     * Removes every item whose id is "-1" from the list.
     */
    private static void removeEmptyEntries(List programs) {
        if (programs != null && programs.size() > 0) {
            // Removal goes through the iterator so the list can shrink during the loop without a
            // ConcurrentModificationException.
            for (Iterator itr = programs.iterator(); itr.hasNext();) {
                ProgramDetails item = (ProgramDetails) itr.next();
                if (item.clid.equalsIgnoreCase("-1")) {
                    itr.remove();
                    StringBuilder sb = new StringBuilder("removeEmptyEntries() called ");
                    sb.append(",vodItem:").append(item);
                }
            }
        }
    }

    /**
     * Maps a picker position to a category and genre name, then asks the loader either to show
     * cached items or to fetch them again. Nothing is loaded unless the loader, its selected
     * supplier and that supplier's id are all present.
     */
    private void selectGenreAt(final int selectedItemPosition) {

        // Without a recommended entry the position is shifted so it still lines up with the
        // categories: position 0 becomes 1 and selects POPULAR, and position 1 becomes 2 and
        // selects a specific genre.
        int officialIndex = selectedItemPosition;
        if (!hasRecommended) {
            officialIndex++;
        }

        VodCategory category = null;
        String genreName = null;
        String genreId = null;

        switch (officialIndex) {
            case 0:
                category = VodCategory.RECOMMENDED;
                genreName = category.toString();
                break;
            case 1:
                category = VodCategory.POPULAR;
                genreName = category.toString();
                break;
            default:
                category = VodCategory.SPECIFIC_GENRE;
                // The genre id is read one slot past the given position and stays null when that
                // slot is beyond the end of genres; for RECOMMENDED and POPULAR no id is sent.
                if (selectedItemPosition + 1 < genres.size()) {
                    genreId = (String) genres.get(selectedItemPosition + 1);
                }
                genreName = genreId;
                break;
        }

        if (presenter != null && presenter.selectedSupplier != null) {
            String supplierId = presenter.selectedSupplier.supplierId;
            if (supplierId != null) {
                // Data still fresh for this supplier and genre is shown through loadCutvItems;
                // expired data is first recorded as the current selection and then reloaded by
                // category and genre id.
                if (!presenter.isDataExpiredForFilter(presenter.selectedSupplier, genreName)) {
                    presenter.loadCutvItems(supplierId, genreName);
                } else {
                    presenter.recordSelection(supplierId, genreName);
                    presenter.loadGenre(category, genreId);
                }
            }
        }
    }

    /**
     * Replaces the grid contents with a text message while keeping the sort bar visible, so
     * another genre can still be picked. Each view is null-checked because onDestroy clears
     * several of these fields.
     */
    void showInlineMessage(String message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (vodItems != null) {
            // The list is emptied before the adapter is notified, so the grid redraws after the
            // change.
            vodItems.clear();
        }

        if (gridView != null && adapter != null) {
            adapter.notifyDataSetChanged();
            gridView.setVisibility(View.VISIBLE);
        }

        // hide the non-ip message
        if (ipEnableMessage != null) {
            ipEnableMessage.setVisibility(View.GONE);
        }
        // show the inline message
        if (inlineMessage != null) {
            inlineMessage.setVisibility(View.VISIBLE);
        }
        if (alertText != null) {
            alertText.setText(message);
        }
        // show sort bar
        if (sortBar != null) {
            sortBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * runOnUiThread lets this be called from any thread, but getActivity must be non-null, so the
     * fragment has to be attached.
     */
    private void refreshItems() {
        final FragmentActivity activity = getActivity();
        activity.runOnUiThread(new VodViewsUpdater(this));
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.VOD_OVERVIEW;
    }


    @Override
    public final void onMessage(String newMessage) {
    }

    /**
     * Receives the loader's items for a genre. Entries with clid "-1" are stripped from the passed
     * list itself, which then becomes vodItems without a copy. A null or empty result posts the
     * no-content message; otherwise the grid is refreshed.
     */
    @Override
    public final void onVodDataFetched(List items2, String genre) {
        StringBuilder sb = new StringBuilder("onVodDataFetch() called ");
        sb.append(",type:").append(genre).append(" ,resp:").append(items2);
        VodFragment.removeEmptyEntries(items2);
        vodItems = items2;

        if (vodItems == null || vodItems.isEmpty()) {
            // show empty list view here
            final FragmentActivity activity = getActivity();
            activity.runOnUiThread(new NoContentMessageRunnable(this));
        } else {
            refreshItems();
        }
    }

    /**
     * Shows the server-not-connected state on the UI thread when the genre request fails.
     */
    @Override
    public final void onGenresError() {
        final FragmentActivity activity = getActivity();
        activity.runOnUiThread(new ServerNotConnectedRunnable(this));
    }

    @Override
    public final void onGenresFetched(Map genreMap, boolean makeDefaultSelection) {

        // Applies a genre map only when it has entries or the caller forces it; a null map, or an
        // empty one without the flag, triggers a fresh getvodgenres request instead.
        if (genreMap != null && (!genreMap.isEmpty() || makeDefaultSelection)) {
            // After genres were loaded once, the list is rebuilt: it is cleared, the recommended
            // preference is read again, and the recommended and popular heads are added back
            // before the new keys, so picker positions keep the same layout.
            if (genresLoaded) {
                // rebuild the sort bar entries
                genres.clear();
                hasRecommended = Preferences.getBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION);
                if (hasRecommended) {
                    genres.add(getResources().getString(R.string.cop_filter_cutv_vod_recommended));
                }
                genres.add(getResources().getString(R.string.cop_filter_cutv_vod_popular));
                genresLoaded = true;
                genres.addAll(genreMap.keySet());
            } else {
                // setting genremap for the first time.
                presenter.genreMap = genreMap;
                // On the first load the map is stored on the loader and its keys are appended
                // after the heads already added in onActivityCreated.
                genres.addAll(genreMap.keySet());
            }
            sortPicker.setItemsList(genres);
        } else {
            // no genres available, fetch them from the server
            VodDataLoader presenter1 = presenter;
            // The token comes from the GN_TOKEN preference and falls back to the EPG manager's
            // token when that value is null or empty.
            String token = Preferences.getString(SettingKey.GN_TOKEN);
            if (token == null || token.isEmpty()) {
                token = presenter1.epgManager.getGnAuthToken();
            }
            // ensureConfig runs before baseUrl, deviceId, providersGroup and nettvVersion are read
            // from the loader into the request URL.
            presenter1.ensureConfig();

            String s = presenter1.baseUrl + "getvodgenres?usertoken=" + token +
                           "&deviceid=" + presenter1.deviceId +
                           "&providersgroup=" + presenter1.providersGroup +
                           "&nettvversion=" + presenter1.nettvVersion + 
                           "&hash=" + DeviceUtils.randomNumber(1000000); 

            DownloadRunnable vodGenreReq = new DownloadRunnable(presenter1.requestQueue, Priority.HIGH, s, HttpMethod.GET, null,
                    null, ContentEncoding.NONE, presenter1.gnToken, 2, null, false);
            
            // The response handler is attached before submit so it is in place when the download
            // completes; it receives both the loader and the request.
            vodGenreReq.listener = new ProgramListResponseHandler(presenter1, vodGenreReq);
            vodGenreReq.submit();
        }
    }

    /**
     * Called by the picker; stores the position, syncs the picker display and runs the selection
     * for it, so calling it with the current index repeats the current selection.
     */
    @Override
    public final void onIndexChanged(int index) {
        selectedIndex = index;
        sortPicker.setSelectedItem(selectedIndex);
        selectGenreAt(selectedIndex);
    }

    @Override
    public final void onShown() {
        super.onShown();
        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            JeevesLauncherActivity jeevesActivity = (JeevesLauncherActivity) activity;
            TopBar topBarView = jeevesActivity.topBar;
            topBarView.setTitle(getString(R.string.menu_video_on_demand));
            topBarView.setupLeftButton(true);
        }
    }

    /**
     * Reports whether the action bar should show: always when the grid has no items, otherwise
     * only when the grid sits at its very top, with position 0 first visible and its view's top
     * edge at 0. Scrolling down by any amount makes that top negative and hides the bar.
     */
    @Override
    public final boolean hasActionBar() {

        boolean visible = true;
        if (this.adapter != null && this.adapter.getCount() > 0) {
            View firstChild = gridView.getChildAt(0);
            if (gridView.getFirstVisiblePosition() != 0 || firstChild == null || firstChild.getTop() != 0) {
                visible = false;
            }
        }

        return visible;
    }

    @Override
    public final boolean isLoading() {
        return true;
    }

    /**
     * Handles two kinds of message: what values of 1000 and above are this fragment's own timer
     * messages, and lower values are event types posted through the event bus. Every message is
     * reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= 1000) {
            switch (msg.what) {
                case 1000:
                    // mark the loaded data dirty again every four hours
                    handler.sendEmptyMessageDelayed(1000, 14400000L);
                    // The next tick is queued before the reload, so the timer keeps repeating
                    // until onDetach removes it; the current selection is then reloaded with
                    // loadGenre directly, which skips the expiry check that selectGenreAt makes.
                    int localSelectedIndex = selectedIndex;
                    VodCategory category = null;
                    String genreId = null;

                    int officialIndex = selectedIndex;
                    if (!hasRecommended) {
                        officialIndex++;
                    }

                    switch (officialIndex) {
                        case 0:
                            category = VodCategory.RECOMMENDED;
                            break;
                        case 1:
                            category = VodCategory.POPULAR;
                            break;
                        default:
                            category = VodCategory.SPECIFIC_GENRE;
                            if (localSelectedIndex + 1 < genres.size()) {
                                genreId = (String) genres.get(localSelectedIndex + 1);
                            }
                            break;
                    }

                    if (presenter != null) {
                        presenter.loadGenre(category, genreId);
                    }
                default:
                    break;
            }
        } else {
            // Lower values are turned back into an EventType; only the cases below act, and any
            // other watched event, such as NM_MOBILE_ENABLED or GN_AUTH_TOKEN_FAILED, reaches the
            // default branch and is ignored.
            EventType eventType = EventType.fromValue(msg.what);
            switch (eventType) {
                case VOD_ITEMS_LOADING:
                    // Shows the spinner and hides any inline message while items load.
                    loadingView.setVisibility(View.VISIBLE);
                    inlineMessage.setVisibility(View.GONE);
                    break;
                case NM_NETWORK_CHANGED:
                case NM_WIFI_ENABLED:
                case NM_WIFI_DISABLED:
                case NM_MOBILE_DISABLED:
                case TVC_EPG_SOURCE_UPDATED:
                case EPG_SIGN_ON_COMPLETED:
                case AE_TV_SELECTION_CHANGE:
                case TV_DATA_MANAGER_READY:
                case ADM_TV_CAPABILITY_ADDED:
                case ADM_TV_CAPABILITY_LOST:
                case GN_AUTH_TOKEN_UPDATED:
                    // Changes to connectivity, EPG source, sign-on, TV selection, capabilities or
                    // the token all run the current selection again and refresh the grid.
                    onIndexChanged(selectedIndex);
                    refreshItems();
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Returns 0; onCreateView inflates cutv_main_screen itself.
     */
    @Override
    public final int getLayoutId() {
        return 0;
    }

    /**
     * Resets only the position and the picker display; no load is started here.
     */
    @Override
    public final void resetSelection() {
        selectedIndex = 0;

        if (sortPicker != null) {
            sortPicker.setSelectedItem(0);
        }
    }

    /**
     * Needs the views found in onCreateView. Wires the listeners, creates the adapter (attached
     * later in onStart), moves the sort bar into the grid header, binds the loader and builds the
     * picker entries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);

        sortPicker.setLpEventListener(this);

        sortPicker.setSelectedItem(selectedIndex);

        adapter =
            new VodGridAdapter(this);

        // adding the sortBar separately to the gridView header
        RelativeLayout localParent = (RelativeLayout) sortBar.getParent();
        // A view can have only one parent, so the sort bar is detached from its layout before it
        // becomes the grid's header.
        localParent.removeView(sortBar);
        gridView.addHeaderView(sortBar);

        resources = getResources();

        // epgSource is set only when AppEngine had an instance in onCreateView; otherwise
        // presenter stays null and the steps below that check it are skipped.
        if (epgSource != null) {
            presenter = epgSource.vodRecommender;
            presenter.listener = this;
        }

        genres = new ArrayList();
        hasRecommended = Preferences.getBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION);
        if (hasRecommended) {
            genres.add(getResources().getString(R.string.cop_filter_cutv_vod_recommended));
        }
        genres.add(getResources().getString(R.string.cop_filter_cutv_vod_popular));

        if (presenter != null) {
            List<String> genreNames = null;
            if(presenter.genreMap != null){
                genreNames = new ArrayList<String>(presenter.genreMap.keySet());    
            } else {
                genreNames = Collections.emptyList();
            }
            // With no cached genre names the loader is asked to fetch them, and the picker starts
            // with only the head entries; otherwise the names are appended now and genresLoaded is
            // set.
            if (genreNames == null || genreNames.size() <= 0) {
                presenter.loadGenresIfEmpty();
            } else {
                genresLoaded = true;
                genres.addAll(genreNames);
            }
        }

        sortPicker.setItemsList(genres);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        // The handler is created at attach time, before onStart registers it with the event bus,
        // and the first periodic refresh message is queued here.
        super.onAttach(activity);
        handler = new Handler(this);
        handler.sendEmptyMessageDelayed(1000, 14400000L);
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // The enable button starts the photo function for the current device. The don't-ask button
        // stores false under IP_ACTION_BAR_DONOT_ASK, which onResume reads to keep the IP-enable
        // panel hidden, and it also hides the panel now.
        switch (view.getId()) {
            case R.id.enable_ip_button:
                DeviceFunctionFactory.createPhotoFunction(getDeviceManager(), this).onEnter();
                break;
            case R.id.donot_ask_button:
                Preferences.putBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK, false);

                if (ipEnableMessage != null) {
                    ipEnableMessage.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view the other callbacks use; nested views are searched inside their
        // containers, so the layout must keep that nesting. The EPG manager is read here so that
        // onActivityCreated can take the loader from it.
        View scrollView = inflater.inflate(R.layout.cutv_main_screen, container, false);
        gridView = (ChannelGridView) scrollView.findViewById(R.id.cutv_tv_grid);
        inlineMessage = (RelativeLayout) scrollView.findViewById(R.id.inline_message);
        alertText = (TextView) inlineMessage.findViewById(R.id.epg_content_alert);
        ipEnableMessage = (RelativeLayout) scrollView.findViewById(R.id.epg_ip_enable_message);
        loadingView = (RelativeLayout) scrollView.findViewById(R.id.on_tv_loading);
        sortBar = (RelativeLayout) scrollView.findViewById(R.id.cutv_sortbar_layout);
        sortPicker = (ListPicker) sortBar.findViewById(R.id.ListPickerDropDown);
        LinearLayout enableAndDontAskLayout = (LinearLayout) ipEnableMessage.findViewById(R.id.enable_disable_message);
        Button dontAskbutton = (Button) enableAndDontAskLayout.findViewById(R.id.donot_ask_button);
        dontAskbutton.setOnClickListener(this);
        Button enableButton = (Button) enableAndDontAskLayout.findViewById(R.id.enable_ip_button);
        enableButton.setOnClickListener(this);

        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            epgSource = engine.epgManager;
        }
        bgHeight = getResources().getDimensionPixelSize(R.dimen.sf_bg_height);
        return scrollView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        vodItems = null;
        sortPicker = null;
        ipEnableMessage = null;
        epgSource = null;
        loadingView = null;
        alertText = null;
        if (presenter != null) {
            presenter.listener = null;
        }
        presenter = null;
        genres = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        // Removes the pending refresh timer so it cannot fire after detach, and resets the picker
        // position so a new attach starts on the first entry.
        if (handler != null) {
            handler.removeMessages(1000);
        }
        handler = null;
        adapter = null;
        selectedIndex = 0;
        super.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
        FragmentActivity activity = getActivity();

        if ((activity instanceof JeevesLauncherActivity) && adapter.getCount() > 0) {
            // Grid positions include the sort-bar header row, so the column count is subtracted to
            // get the item index; with 3 columns, position 5 maps to vodItems index 2, and
            // positions 0 to 2 are ignored.
            int adjustedItemPosition = position - gridView.getNumColumns();
            if (adjustedItemPosition >= 0 && adjustedItemPosition < adapter.getCount()) {
                ProgramDetails vodItem = (ProgramDetails) vodItems.get(adjustedItemPosition);

                JeevesLauncherActivity activity2 = (JeevesLauncherActivity) activity;
                activity2.showVodDetails(vodItem);

                // send Analytics
                Analytics.trackEvent(EventCategory.UI_USER_ACTION, EventAction.UI_TAP, "VodOverView", -1L);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View item, int position, long id) {
        // Tracked before any checks, so presses on the header or out of range are counted too.
        Analytics.trackEvent(EventCategory.INTENT_PUSH, EventAction.IP_CUTV, "VodOverView", -1L);

        int adjustedItemPosition = position - gridView.getNumColumns();
        if (vodItems == null || adjustedItemPosition < 0 || adjustedItemPosition >= vodItems.size()) {
            return false;
        }
        selectedItem = (ProgramDetails) vodItems.get(adjustedItemPosition);

        Supplier supplier = null;
        // An item with two or more supplier tags opens a dialog to choose one and returns without
        // opening anything; an item with a tag list of one or fewer entries uses its first tag
        // directly.
        if (selectedItem != null && selectedItem.tags != null && selectedItem.tags.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            View rentDialogView = View.inflate(getActivity(), R.layout.rent_dialog, null);
            builder.setView(rentDialogView);
            ListView rentlist = (ListView) rentDialogView.findViewById(R.id.rent_list);
            rentlist.setAdapter(new RentItemsAdapter2(this));
            rentDialog = builder.create();
            rentDialog.show();
            return true;
        } else if (selectedItem != null && selectedItem.tags != null) {
            supplier = (Supplier) selectedItem.tags.get(0);
        }

        // When no supplier came from the tags, an all-stores supplier with id "-1" is used
        // instead.
        if (supplier == null) {
            supplier = new Supplier();
            supplier.name = getResources().getString(R.string.vod_view_allstores);
            supplier.supplierId = "-1";
        }

        openVodDetails(selectedItem, supplier);
        // Returning true consumes the long press, so no item click follows.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Decides in a fixed order what the screen shows: the pairing message when
        // getDeviceManager returns null, cached or fresh items when the data is not expired, then
        // the sign-on, not-in-IP-EPG and missing-config messages, and finally a full reload. The
        // checks after the cache test run only for expired data.
        super.onResume();
        sortPicker.setSelectedItem(selectedIndex);

        boolean isIpEpg = epgSource != null ? epgSource.isEpgNotBroadcast() : false;
        boolean isPairingPending = getDeviceManager() == null;
        String recommenderData = epgSource != null ? epgSource.getConfigValue("recommender_data") : null;
        boolean isNoRecommenderURL = recommenderData == null || recommenderData.length() == 0;

        boolean isSignOnCompleted = epgSource != null ? epgSource.isSignOnCompleted() : false;
        if (isPairingPending) {
            showInlineMessage(this.resources.getString(R.string.pairing_page_message));
        } else {
            // map the selected index to a category; without recommended items
            // index 0 selects the popular items
            int officialIndex = selectedIndex;
            if (!hasRecommended) {
                officialIndex++;
            }

            String selectedGenre = null;

            switch (officialIndex) {
                case 0:
                    selectedGenre = VodCategory.RECOMMENDED.toString();
                    break;
                case 1:
                    selectedGenre = VodCategory.POPULAR.toString();
                    break;
                default:
                    // Same one-slot-past lookup as in selectGenreAt; the name stays null when that
                    // slot is missing.
                    if (selectedIndex + 1 < genres.size()) {
                        selectedGenre = (String) genres.get(selectedIndex + 1);
                    }
                    break;
            }

            // Without a loader the cache counts as fresh, so selectGenreAt is called, and it loads
            // nothing while presenter is null.
            boolean cacheExpired =
                presenter != null ? presenter.isDataExpiredForFilter(presenter.selectedSupplier,
                    selectedGenre) : false;
            if (!cacheExpired) {
                selectGenreAt(selectedIndex);
            } else if (!isSignOnCompleted) {
                showInlineMessage(this.resources.getString(R.string.notify_sign_on_tv));
            } else if (!isIpEpg) {
                // show a message saying not in ip epg
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                showInlineMessage(this.resources.getString(R.string.notify_not_in_ipepg));

                // The panel's visibility is set after showInlineMessage because that call hides
                // it; the panel shows only while IP_ACTION_BAR_DONOT_ASK is true.
                boolean showActionBar = Preferences.getBoolean(SettingKey.IP_ACTION_BAR_DONOT_ASK);
                if (ipEnableMessage != null) {
                    if (showActionBar) {
                        ipEnableMessage.setVisibility(View.VISIBLE);
                    } else {
                        ipEnableMessage.setVisibility(View.GONE);
                    }
                }
            } else if (isNoRecommenderURL) {
                // this is set when the config is not available
                showInlineMessage(this.resources.getString(R.string.Ontv_country));
            } else {
                onIndexChanged(selectedIndex);
                refreshItems();
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // Attaches the adapter and registers the handler for watchedEvents; onStop undoes both, so
        // events are handled only while the fragment is started.
        super.onStart();
        gridView.setAdapter(adapter);
        EventBus.register(handler, watchedEvents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        gridView.setAdapter(null);
        EventBus.unregister(handler, watchedEvents);
        super.onStop();
    }

    @Override
    public final boolean isPlayerVisible() {
        // Reports whether the grid is scrolled to its end: the last visible position must be the
        // adapter's last index, and that view's bottom must meet the grid's measured height.
        int count = adapter == null ? 0 : (adapter.getCount());

        boolean sf_video_content_visible = false;
        if (gridView != null) {
            int firstVisibleItem = gridView.getFirstVisiblePosition();
            int lastVisibleItem = gridView.getLastVisiblePosition();
            // getChildAt counts only visible children, so the last one sits at lastVisible minus
            // firstVisible; for positions 4 to 9 that is child 5.
            View childAtLast = gridView.getChildAt(lastVisibleItem - firstVisibleItem);
            int listHeight = gridView.getMeasuredHeight();
            sf_video_content_visible =
                (count - 1 == lastVisibleItem) && (childAtLast != null && (childAtLast.getBottom() == listHeight));
        }
        return sf_video_content_visible;
    }

}
