/*
 * Lists the Hue bridge's lights in an expandable list, opens a lamp configuration screen for
 * configured, reachable lights, and lets the user pick an immersion level from an overlay. In
 * onActivityCreated it takes the shared AmbilightHueManager and BridgeModel from the AppEngine and
 * registers its BulbSearchCallbacks listener. onResume locks the manager and then either marks a
 * configuration request as pending, starts one through the selected device, or reports the lock as
 * granted. The static helpers take the fragment as an argument, so any holder of the fragment can
 * store a received configuration or hide progress on the UI thread. The immersion and lamps kept
 * in the manager's config are sent back through setConfiguration in onDestroy.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayEventListener;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelUpdateListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.widgets.IndexListener;

import java.util.ArrayList;
import java.util.List;

public class BulbListFragment extends BaseMainFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, OverlayEventListener, IndexListener {
   static final String TAG = BulbListFragment.class.getSimpleName();
	
    /**
     * Shared bridge model from the AppEngine, assigned in onActivityCreated; its light list drives
     * both the adapter and the child-click lookup.
     */
    BridgeModel hueBridge = null;
    private ExpandableListView bridgeList = null;
    /**
     * Replaced on every updateAdapter call and null before the first one, which is why
     * applyConfiguration checks it before notifying.
     */
    BulbExpandableAdapter adapter = null;
    
    /**
     * Shared manager: config holds the TV-side bridge id, immersion and LampInfo list, while lamps
     * holds the matching PHLight objects that decide which rows can be opened.
     */
    AmbilightHueManager configuration = null;
    ProgressBar progressBar = null;
    /**
     * Set in onAttach and cleared in onDetach, so postUiUpdate posts nothing once the fragment is
     * detached.
     */
    JeevesLauncherActivity activity = null;
    
    /**
     * Created once per fragment and handed to the manager in both onActivityCreated and onResume,
     * so both registrations refer to the same callbacks object.
     */
    private final HueConfigListener configListener = new BulbSearchCallbacks(this);
    
    // Stores the configuration received from the TV and keeps only the bridge lights that are part of it.
    static void applyConfiguration(BulbListFragment fragment, String bridgeId, int immersion, List<LampInfo> lamps) {
        new StringBuilder("Configuration received BridgeId:").append(bridgeId).append(" Immersion").append(immersion)
                .append(" lamps:").append(lamps.size());
        // lamps must be non-null, since its size is read and it is iterated; the list itself is
        // stored into config.
        final HueConfig config = fragment.configuration.config;
        config.bridge = bridgeId;
        config.immersion = immersion;
        config.lamps = lamps;
        // Matching ignores case on the identifier and keeps the bridge's order, and the break adds
        // each light at most once. Example: bridge lights A, B, C with lamps b, c give [B, C].
        final List<PHLight> configuredLights = new ArrayList<>();
        new StringBuilder("setAmbilifghtHueConfig()==> AllLights from Bridge SDK: ").append(fragment.hueBridge.getLights());
        for (PHLight light : fragment.hueBridge.getLights()) {
            for (LampInfo lamp : lamps) {
                if (lamp.identifier.equalsIgnoreCase(light.getIdentifier())) {
                    configuredLights.add(light);
                    new StringBuilder("setAmbilifghtHueConfig()==> add: ").append(light.getName());
                    break;
                }
            }
        }
        // With no match, configuration.lamps keeps its previous list, even though config was
        // already overwritten above.
        if (!configuredLights.isEmpty()) {
            fragment.configuration.lamps = configuredLights;
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Posts a HideProgressRunnable for the fragment to the activity's UI thread, so this can be
     * called from a background thread.
     */
    static void postUiUpdate(BulbListFragment fragment) {
        if (fragment.activity != null) {
            fragment.activity.runOnUiThread(new HideProgressRunnable(fragment));
        }
    }
    
    /**
     * Builds a fresh adapter from the current bridge and manager each time. bridgeList comes from
     * onCreateView, so this must run after the view exists. It runs at the end of every onResume,
     * and from onActivityCreated when lights are cached.
     */
    void updateAdapter() {
        adapter = new BulbExpandableAdapter(getActivity(), hueBridge, configuration);
        bridgeList.setAdapter(adapter);
        bridgeList.setVisibility(View.VISIBLE);
    }
    
    @Override public final ScreenId getScreenName() {
        return ScreenId.AMBILIGHT_OVERVIEW;
    }
    
    @Override public final void onIndexChanged(final int varIndexPosition) {
    }
    
    @Override public final boolean allowsBackNavigation() {
        return false;
    }
    
    @Override
    public final void onShown() {
        super.onShown();
        // Assumes the host is a JeevesLauncherActivity, as onAttach does.
        final TopBar bar = ((JeevesLauncherActivity) getActivity()).topBar;
        bar.setTitle(getResources().getString(R.string.menu_ambilight_hue));
        // No back button.
        bar.setupLeftButton(false);
    }
    
    @Override public final void onItemChanged(OverlayType overlayType, int nPosition) {
    }
    
    @Override public final void onOverlaySelectionChanged(OverlayType overlayType, int nPosition) {
        new StringBuilder("onOverlaySelectionChanged()==>type: ").append(overlayType).append(" ,position: ").append(nPosition);
        // The position chosen in the immersion overlay becomes the immersion value directly; it
        // stays in memory until onDestroy sends it with setConfiguration.
        configuration.config.immersion = nPosition;
    }
    
    @Override public final boolean isDockable() {
        return true;
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null) {
            configuration = getEngine().ambilightHueManager;
            hueBridge = appEngine.bridgeModel;
            configuration.setListener(configListener);
        }
        // The list is filled early only when the bridge already has cached lights; onResume
        // rebuilds it in every case.
        if (hueBridge.getCachedLights() != null && hueBridge.getCachedLights().size() > 0) {
            updateAdapter();
        }
    }
    
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (JeevesLauncherActivity) activity;
    }
    
    @Override public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos, long id) {
        // childPos indexes straight into the bridge's light list and groupPos is ignored, so the
        // adapter must show children in the same order as getLights.
        final List<PHLight> lights = hueBridge.getLights();
        if (lights != null && ! lights.isEmpty()) {
            final PHLight currentLight = lights.get(childPos);
            boolean currentLightSupportsRemoteView = false;
            final List<PHLight> lamps = configuration.lamps;
            if (lamps != null) {
                for (int i = 0; i < lamps.size(); i++) {
                    final PHLight lamp = lamps.get(i);
                    if (currentLight.getIdentifier().equalsIgnoreCase(lamp.getIdentifier())) {
                    	currentLightSupportsRemoteView = true;
                        break;
                    }
                }
            }
            
            // Only a light found in configuration.lamps whose last known state is reachable opens
            // LampConfigure. Example: with lights [A, B] and lamps [B], tapping child 0 does
            // nothing, while child 1 opens B's screen if B is reachable.
            if (currentLightSupportsRemoteView && currentLight.getLastKnownLightState().isReachable()) {
                final String identifier = currentLight.getIdentifier();
                final JeevesLauncherActivity activity = (JeevesLauncherActivity) getActivity();

                activity.overScrollView.resetImmediately();

                final LampConfigure targetFragment = new LampConfigure();
                targetFragment.lightId = identifier;

                activity.topBar.reset();
                // Tablets use the activity's back-stack helper. Phones add the fragment directly,
                // commit allowing state loss and execute pending transactions so it shows at once;
                // nothing is added while the activity is finishing.
                if (DeviceUtils.isTablet()) {
                    activity.addFragmentToBackStack(targetFragment, R.id.main_container, Screen.LAMP_CONFIGURE.name());
                } else {
                    if (! activity.isFinishing()) {
                        activity.fragmentManager.beginTransaction()
                                                .add(R.id.main_container, targetFragment, Screen.LAMP_CONFIGURE.name())
                                                .addToBackStack(Screen.LAMP_CONFIGURE.name())
                                                .commitAllowingStateLoss();
                        activity.fragmentManager.executePendingTransactions();
                    }
                }
            }
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }
    
    @Override public void onClick(View view) {
        final int viewId = view.getId();
        // Opens an overlay with 11 positions, preselected at the current immersion. Because this
        // fragment is registered as its listener, a selection comes back through
        // onOverlaySelectionChanged.
        if (viewId == R.id.btn_immerssion) {
            final OverlayType overlayType = OverlayType.IMMERSION;
            final int curPos = configuration.config.immersion;
            
            final EmptyOverlayListener overlayListener = new EmptyOverlayListener();
            final OverlayFragment overlayFragment = new OverlayFragment();
            overlayFragment.overlayType = overlayType;
            overlayFragment.totalCount = 11;
            overlayFragment.setItems(overlayListener);
            overlayFragment.setListener(this, TAG);
            overlayFragment.selectedPosition = curPos;
            
            // The overlay is added inside this screen's brigde_sel_vc_lyt container and tagged
            // with TAG.
            getActivity().getSupportFragmentManager()
                         .beginTransaction()
                         .add(R.id.brigde_sel_vc_lyt, overlayFragment, TAG)
                         .commit();
        }
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ambilight_hue_list, container, false);
        
        bridgeList = (ExpandableListView) view.findViewById(R.id.bridgeELV_hue);
        bridgeList.setOnGroupClickListener(this);
        bridgeList.setOnChildClickListener(this);
        
        final ImageButton immersionBtn = (ImageButton) view.findViewById(R.id.btn_immerssion);
        immersionBtn.setOnClickListener(this);
        
        progressBar = (ProgressBar) view.findViewById(R.id.config_progress);
        
        // On phones the root gets a top margin. Inflating with the container as parent gives the
        // root that container's layout params, so the cast expects a RelativeLayout parent.
        if (! DeviceUtils.isTablet()) {
            final float topMargin = getResources().getDimension(R.dimen.bridge_list_margin_top);
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(0, (int) topMargin, 0, 0);
        }
        
        return view;
    }
    
    @Override public void onDestroy() {
        super.onDestroy();
        
        final HueConfig config = configuration.config;
        new StringBuilder("setTVConfigurations()==> --Immersion: ").append(config.immersion);
        new StringBuilder("setTVConfigurations()==> ------Lamps: ").append(config.lamps);
        // Sends the TV-side LampInfo list from config, not the PHLight list in
        // configuration.lamps, together with the immersion last chosen.
        configuration.setConfiguration(config.immersion, config.lamps);
    }
    
    @Override public void onDetach() {
        super.onDetach();
        // Clearing the listener stops manager callbacks from reaching a detached fragment.
        configuration.setListener(null);
        activity = null;
    }
    
    @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (DeviceUtils.isTablet()) {
            getActivity().onBackPressed();
        }
        // Always consumes group clicks, so groups never expand or collapse on tap; on tablets a
        // group tap acts as Back.
        return true;
    }
    
    @Override public void onItemClick(AdapterView parent, View v, int position, long id) {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if (getEngine() != null) {
            // This local shadows the field; both come from the engine's ambilightHueManager, but
            // the field is set only in onActivityCreated.
            final AmbilightHueManager configuration = getEngine().ambilightHueManager;
            if (configuration != null) {
                // Screen states and the lock are requested on every resume, before the listener is
                // replaced.
                configuration.registerScreenStates();
                configuration.acquireLock();
                final HueConfigListener listener = this.configListener;
                new StringBuilder("getConfiguration(listen)==> mToken: ").append(configuration.token);
                configuration.listener = listener;
                if (configuration.listener == null) {
                    new StringBuilder("getConfiguration(listen)==> mCurrentListener: ").append(configuration.listener);
                }
                // With a token and configInFlight clear, the selected device's hue function
                // receives onSessionError with the manager and token. With configInFlight set,
                // onLockGranted is called on the listener directly. Nothing is requested when
                // there is no selected device or no function for it.
                if (configuration.token == null) {
                    // No token yet: the request is made once one is available.
                    configuration.pendingConfig = true;
                } else if (! configuration.configInFlight) {
                    final AppDevice device = AppEngine.getInstance().selectedDevice;
                    if (device != null) {
                        final ChannelUpdateListener deviceFunction = DeviceFunctionFactory.createHueFunction(device);
                        if (deviceFunction != null) {
                            deviceFunction.onSessionError(configuration, configuration.token);
                        }
                    }
                } else {
                    configuration.listener.onLockGranted();
                }
            }
        }
        
        // Runs whether or not the manager was available, so the list is rebuilt on every resume.
        updateAdapter();
    }

}
