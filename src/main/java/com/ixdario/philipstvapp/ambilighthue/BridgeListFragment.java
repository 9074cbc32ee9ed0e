/*
 * Shows the Philips Hue bridges found by the shared BridgeModel and lets the user search for
 * bridges or open one. EventBus events arrive on a Handler that is registered in onAttach and
 * unregistered in onDetach. handleMessage updates the views when access points are found, when an
 * error arrives, or when a connection to the TV's bridge is requested. A pull gesture sets
 * scanning and posts message 1000 one second later, which starts a search; scanning also drives
 * the activity's pairing indicator and isLoading. Views come from onCreateView and bridgeManager
 * from onActivityCreated, so both must be set before the handlers or onStart run.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.PullListener;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelUpdateListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

public class BridgeListFragment extends BaseMainFragment
        implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener, PullListener {
    static final String TAG = BridgeListFragment.class.getSimpleName();

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment. Both EventBus
     * events and the delayed scan message 1000 reach handleMessage through it.
     */
    private final Handler handler = new Handler(this);

    JeevesLauncherActivity activity = null;

    private BridgeListAdapter adapter = null;

    private ListView listView = null;

    /**
     * The shared BridgeModel from AppEngine, assigned in onActivityCreated; it stays null if no
     * engine exists then.
     */
    BridgeModel bridgeManager = null;

    /**
     * Set by a pull in onStateChanged and cleared when the delayed search starts, when bridges are
     * found, on error 1157 and in onPause. isLoading returns its negation and updateScanView turns
     * it into pairing start or finish calls on the activity.
     */
    private boolean scanning = false;

    // Views
    private LinearLayout linkLayout = null;

    private ImageView linkStatusIcon = null;

    private ProgressBar progressBar = null;

    private TextView statusText = null;

    private TextView foundBridgesText = null;

    /**
     * Its config holds the bridge, ipAddress and userName that CONNECT_TO_TV_BRIDGE and the link
     * click read and write.
     */
    private AmbilightHueManager hueData = null;

    private View loadingLayout = null;

    /**
     * The only event types this fragment registers for; any other type falls to the default case
     * in handleMessage.
     */
    private static final EventType[] bridgeMessages = {
            EventType.HUE_ACCESSPOINTS_FOUND,
            EventType.HUE_ERROR,
            EventType.CONNECT_TO_TV_BRIDGE
    };

    /**
     * Flag to check if Ambilight Hue is supported or not. Returns false when no TV data is
     * available. This flag used in @see onCreateView
     */
    private boolean isHueSupported() {

        boolean result = false;

        AppDevice device = getDeviceManager();
        // The TV data manager is queried only when a device exists and has JSON_NOTIFICATION. The
        // result is its isAmbilightFollowingVideo value, and false otherwise.
        if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            TvDataManager capability = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
            result = capability.isAmbilightFollowingVideo();
        }

        return result;
    }

    /**
     * Flag to check if Ambilight Hue is enabled or not. Returns false when no TV data is
     * available. This flag used in @see onCreateView
     */
    private boolean isHueEnabled() {

        boolean result = false;

        AppDevice device = getDeviceManager();
        // Same guard as isHueSupported, but the result is isAmbilightHueAvailable.
        if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            TvDataManager capability = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);
            result = capability.isAmbilightHueAvailable();
        }

        return result;
    }

    private void updateBridgeList() {

        // The list views change only when both checks pass, while updateScanView runs in every
        // case so the pairing indicator follows scanning.
        if (isHueSupported() && isHueEnabled()) {

            List<PHAccessPoint> list = bridgeManager.getAccessPoints();
            // A non-empty list shows the bridges and hides the link row. A null or empty list
            // shows the link row so the user can start a search.
            if ((list != null) && (list.size() > 0)) {

                // The adapter is created once; later calls swap its bridges list for the new one.
                if (null == adapter) {
                    adapter = new BridgeListAdapter(this, list);
                } else {
                    adapter.bridges = list;
                    adapter.notifyDataSetChanged();
                }

                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                foundBridgesText.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.setOnItemClickListener(this);
                linkLayout.setVisibility(View.GONE);

            } else {
                // no bridges connected options needs to be enabled.
                linkLayout.setVisibility(View.VISIBLE);
            }
        }

        updateScanView();
    }

    /**
     * Reports the bridges-not-found text as an AMBILIGHT_HUE_ERROR notification posted on the
     * EventBus.
     */
    private void showBridgesNotFoundError() {
        
        String errorText = getResources().getString(R.string.alh_bridges_not_found);
        AppEvent event = AppEvent.AMBILIGHT_HUE_ERROR;
        BaseEventSource baseData = new BaseEventSource(errorText, event);

        EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, baseData);

    }

    /**
     * Needs activity to be non-null, so it must run only while the fragment is attached.
     */
    private void updateScanView() {
        if (scanning) {
            activity.onPairingStarted();
        } else {
            activity.onPairingFinished();
        }
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.AMBILIGHT_OVERVIEW;
    }

    /**
     * Pulling down scrolls to the last bridge, but only once an adapter exists; pulling up scrolls
     * to the top.
     */
    public final void onPullDirectionChanged(boolean pullDirectionIsDown) {
        if (pullDirectionIsDown) {
            if (adapter != null) {
                listView.smoothScrollToPosition(adapter.getCount() - 1);
            }
        } else {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public final boolean allowsBackNavigation() {
        return false;
    }

    @Override
    public final void onShown() {
        super.onShown();
        TopBar topBar = activity.topBar;
        topBar.setTitle(getResources().getString(R.string.menu_ambilight_hue));
        topBar.setupLeftButton(true);
    }

    @Override
    public final boolean hasActionBar() {
        return true;
    }

    @Override
    public final View getCustomView() {

        // Returns loadingLayout when detached or when Hue is supported, and null only when
        // attached and Hue is unsupported.
        View view = null;

        if (null != activity) {
            if (isHueSupported())
                view = loadingLayout;

        } else {
            view = loadingLayout;
        }

        return view;
    }

    @Override
    public final boolean isLoading() {
        return !scanning;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.hue_pull_down_scan_msg_text);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean restult = false;
        // 1000: delayed scan request posted by onStateChanged()
        if (msg.what == 1000) {

            restult = true;
            scanning = false;
            bridgeManager.searchForBridges();

        } else {
            // Every other what value is mapped back to the EventType it was posted under.
            EventType eventType = EventType.fromValue(msg.what);

            switch (eventType) {
            case HUE_ACCESSPOINTS_FOUND:

                List<PHAccessPoint> list = bridgeManager.getAccessPoints();

                // Found bridges refresh the list. An empty or null result shows the unchecked
                // bridge icon and status text and posts the not-found notification.
                if ((null != list) && (list.size() > 0)) {

                    scanning = false;
                    updateBridgeList();
                } else {
                    // scan finished but no accesspoints found.
                    progressBar.setVisibility(View.INVISIBLE);
                    linkStatusIcon.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.alh_list_bridge);
                    showBridgesNotFoundError();
                    linkStatusIcon.clearAnimation();
                    linkStatusIcon.setImageResource(R.drawable.ab_list_ic_bridge_unchecked_n);
                }

                break;
            case HUE_ERROR:
                // errorCode stays -1 unless obj is an Integer. Only code 1157 is handled; every
                // other code is ignored.
                int errorCode = -1;
                if ((null != msg.obj) && (msg.obj instanceof Integer)) {
                    errorCode = (Integer) msg.obj;
                }
                switch (errorCode) {
                case 1157:

                    // The bridge list is hidden only if it was shown before, which is when an
                    // adapter exists.
                    if (adapter != null) {
                        listView.setVisibility(View.GONE);
                        foundBridgesText.setVisibility(View.GONE);
                        linkLayout.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    linkStatusIcon.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.alh_list_bridge);
                    showBridgesNotFoundError();
                    scanning = false;
                    updateScanView();
                    break;

                default:
                    break;
                }

                break;
            case CONNECT_TO_TV_BRIDGE:

                // Message with PHAccessPoint data received during search bridge
                HueConfig config = hueData.config;
                String ip, username, macAddress;
                macAddress = config.bridge;
                ip = config.ipAddress;
                username = config.userName;

                PHAccessPoint accessPoint = new PHAccessPoint(macAddress, ip, username);
                if (!bridgeManager.isConnected(accessPoint)) {
                    // if not connected then try to connect
                    bridgeManager.connect(accessPoint);
                }

                break;

            default:
                break;
            }
        }

        // true only for the scan message 1000; event messages return false.
        return restult;
    }

    @Override
    public final boolean isDockable() {
        return true;
    }

    @Override
    public final String getPullReleaseText() {
        return getString(R.string.hue_release_scan_msg_text);
    }

    @Override
    public final String getBreadcrumb() {
        return getString(R.string.hue_pull_search_text);
    }

    @Override
    public final void onStateChanged() {
        // The guard stops repeated pulls from stacking more delayed scan messages before the first
        // one fires.
        if (!scanning) {
            scanning = true;
            handler.sendEmptyMessageDelayed(1000, 1000L);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppEngine engine = AppEngine.getInstance();

        // With no engine, bridgeManager and hueData stay null, and later calls that use them would
        // fail.
        if (null != engine) {
            bridgeManager = engine.bridgeModel;
            if (isHueSupported() && (isHueEnabled())) {
                linkLayout.setVisibility(View.VISIBLE);
            }
            hueData = engine.ambilightHueManager;
        }

        // For the selected device, a hue function from DeviceFunctionFactory starts a session that
        // reports to a BridgeListCallback bound to this fragment.
        if (getEngine() != null) {
            AmbilightHueManager hueManager = getEngine().ambilightHueManager;

            if (hueManager != null) {
                BridgeListCallback bridgeListCallback = new BridgeListCallback(this);
                AppDevice device = AppEngine.getInstance().selectedDevice;

                if (device != null) {
                    ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
                    if (hueFunction != null) {
                        String token = hueManager.token;
                        hueFunction.onSessionStarted(bridgeListCallback);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The activity is stored before EventBus events can arrive, because handleMessage may call
        // updateScanView, which uses it.
        activity = (JeevesLauncherActivity) context;

        if (handler != null) {
            EventBus.register(handler, bridgeMessages);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_link:

            progressBar.setVisibility(View.VISIBLE);
            linkStatusIcon.setVisibility(View.GONE);

            // Besides starting a search, the click reconnects to the last bridge stored in
            // Preferences; the username is stored encrypted and decrypted with AppUtils.decrypt.
            bridgeManager.searchForBridges();

            // reconnect to the last connected bridge, if one is stored
            String lastIp = Preferences.getString(SettingKey.STRING_HUE_LAST_CONNECTED_IP);
            String lastUsername = AppUtils.decrypt(Preferences.getString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME));
            // hueData's config is overwritten with the stored values even when they are null.
            hueData.config.ipAddress = lastIp;
            hueData.config.userName = lastUsername;
            PHAccessPoint lastAccessPoint;
            // An access point is built only when both the stored IP and username exist.
            if (lastIp != null && lastUsername != null) {
                lastAccessPoint = new PHAccessPoint();
                lastAccessPoint.setIpAddress(lastIp);
                lastAccessPoint.setUsername(lastUsername);
            } else {
                lastAccessPoint = null;
            }
            // Connects through the SDK only if it exists and is not already connected to that
            // access point.
            if (lastAccessPoint != null && bridgeManager.hueSdk != null
                    && !bridgeManager.hueSdk.isAccessPointConnected(lastAccessPoint)) {
                bridgeManager.hueSdk.connect(lastAccessPoint);
            }
            statusText.setText(getString(R.string.hue_bridge_search_text));

            break;

        default:
            break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view used later by handleMessage, updateBridgeList and onClick is looked up here,
        // so those methods depend on this having run.
        View root = inflater.inflate(R.layout.fragment_bridge_list, container, false);
        if (root != null) {

            linkLayout = (LinearLayout) root.findViewById(R.id.Ll_LinkToTheBridge);
            RelativeLayout rl_link = (RelativeLayout) root.findViewById(R.id.rl_link);
            rl_link.setOnClickListener(this);

            progressBar = (ProgressBar) root.findViewById(R.id.progressBarHueStatus);
            linkStatusIcon = (ImageView) root.findViewById(R.id.iv_linkStatus);
            statusText = (TextView) root.findViewById(R.id.tvLinkStatus);
            listView = (ListView) root.findViewById(R.id.bridgeLV_hue);
            foundBridgesText = (TextView) root.findViewById(R.id.textView_FoundBridges);

            loadingLayout = root.findViewById(R.id.loadinglayout);

            // Error views
            TextView notSupportedView = (TextView) root.findViewById(R.id.txt_hue_not_ambi_error);
            TextView hueNotSupportedView = (TextView) root.findViewById(R.id.txt_hue_not_ambi_hue_error);

            // Unsupported shows the general error text. Supported but not enabled (next block)
            // shows the Hue error text. In both cases the link row and list are hidden.
            if (!isHueSupported()) {

                // Not supported
                linkLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                hueNotSupportedView.setVisibility(View.INVISIBLE);
                notSupportedView.setVisibility(View.VISIBLE);

            }

            if (isHueSupported() && !isHueEnabled()) {

                // Not enabled
                linkLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
                notSupportedView.setVisibility(View.INVISIBLE);
                hueNotSupportedView.setVisibility(View.VISIBLE);
            }

        }

        return root;
    }

    /**
     * Called when this fragment is being detached from its activity. This is called after
     * onDestroyView().
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Matches the registration in onAttach, so no events reach this fragment after it is
        // detached.
        EventBus.unregister(handler, bridgeMessages);

        this.activity = null;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // position indexes the adapter's current bridges list, and the label is 1-based: position
        // 0 becomes "Bridge 1".
        PHAccessPoint accessPoint = (PHAccessPoint) adapter.bridges.get(position);
        String ipAddress = accessPoint.getIpAddress();

        String description = "Bridge " + (position + 1);

        boolean isConnected = bridgeManager.isConnected(accessPoint);
        // The activity gets the label, IP, current connection state and access point to show the
        // bridge detail.
        activity.showHueBridge(description, ipAddress, isConnected, accessPoint);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing scanning makes isLoading report true, and a later pull can post a new scan
        // request.
        scanning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getEngine() != null) {
            AmbilightHueManager hueManager = getEngine().ambilightHueManager;
            if (hueManager != null) {
                // Stops the hue manager's handler from receiving its screen events and releases
                // its lock, then refreshes the list.
                EventBus.unregister(hueManager.handler, hueManager.screenEvents);

                hueManager.releaseLock();
            }
        }

        updateBridgeList();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the BridgeModel each time the fragment starts; onStop stops it again.
        bridgeManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with bridgeManager.start in onStart.
        bridgeManager.stop();
    }
}
