/*
 * Walks the user through pairing with the Hue bridge at accessPoint. onCreateView binds the views,
 * takes the shared BridgeModel and starts a search. Pressing the link button hides it, shows a
 * waiting message with the bridge address, calls createUser and starts a BridgeLinkTimer.
 * createUser posts a user-creation request to the bridge when no username is saved; otherwise it
 * links through the bridge model if the access point is not linked yet. When linked is set, the
 * same button opens the bridge through the activity instead. accessPoint must be assigned before
 * the screen is shown, since onShown and onClick read its address.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.request.CreateUserRequest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.json.JSONException;
import org.json.JSONObject;

public class HueBridgeLinkFragment extends BaseMainFragment implements View.OnClickListener, View.OnLongClickListener {
    static final String TAG = HueBridgeLinkFragment.class.getSimpleName();
    
    /**
     * Set by whoever creates the fragment, and kept across configuration changes because the
     * instance is retained.
     */
    public PHAccessPoint accessPoint;
    TextView timerText = null;
    TextView waitResponseText = null;
    Button linkButton = null;
    BridgeModel hueBridge = null;
    TextView explainText;
    ImageView bridgeIcon;
    /**
     * Only read here: when true, the link button opens the bridge instead of starting another
     * pairing.
     */
    boolean linked = false;
    
    private JeevesLauncherActivity activity = null;
    
    final void createUser() {
        // The saved username decides the branch: an empty or missing one means a new user is
        // requested from the bridge.
        final String lastConnectedUsername = Preferences.getString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME);
        if (TextUtils.isEmpty(lastConnectedUsername)) {
            
            if (accessPoint != null && activity != null) {
                final PHAccessPoint accessPoint = this.accessPoint;
                final AppEngine appEngine = JeevesLauncherActivity.getAppEngine();
                if (appEngine != null) {
	                final AmbilightHueManager cfgMgr = getEngine().ambilightHueManager;
	                if (cfgMgr != null) {
	                    // The request goes to the access point's IP as a POST with sendResponse
	                    // set, and its UsernameCallback wraps the manager.
	                    final CreateUserRequest userRequest = new CreateUserRequest("ANDROID_DEVICE", accessPoint.getIpAddress(), new UsernameCallback(cfgMgr));
	                    userRequest.requestInfo.method = HttpMethod.POST;
	                    userRequest.requestInfo.sendResponse = true;
	                    
	                    JSONObject body = new JSONObject();
	                    try {
							// The JSON body's devicetype is the request's username field. If
							// building the body throws, the request is still submitted without a
							// body set here.
							body.put("devicetype", userRequest.username);
							userRequest.requestInfo.body = body;
						} catch (JSONException e) {
							e.printStackTrace();
						} 
	
	                    userRequest.submitRequest();
	                }
                }
            }
        } else if (! hueBridge.isLinked(accessPoint)) {
            // With a saved username no request is made; the bridge model links the access point
            // only if it is not already linked.
            hueBridge.link(accessPoint);
        }
    }
    
    @Override public final ScreenId getScreenName() {
        return ScreenId.AMBILIGHT_OVERVIEW;
    }
    
    @Override public final boolean allowsBackNavigation() {
        return false;
    }
    
    @Override
    public final void onShown() {
        super.onShown();
        
        final TopBar bar = activity.topBar;
        // The title is the localized link-to text, a space, and the bridge IP.
        final String title = getResources().getString(R.string.alh_link_to) + " " + accessPoint.getIpAddress();
        bar.setTitle(title);
        // Tablets get no left button here, while phones show one.
        if (DeviceUtils.isTablet()) {
            bar.setupLeftButton(false);
        } else {
            bar.setupLeftButton(true);
        }
    }
    
    @Override public final boolean isDockable() {
        return true;
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps accessPoint and linked across activity recreation; onAttach
        // then picks up the new activity.
        setRetainInstance(true);
    }
    
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (JeevesLauncherActivity) activity;
    }
    
    @Override public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_link:
                if (linked) {
                    activity.showHueBridge(accessPoint.getUsername(), accessPoint.getIpAddress(), true, accessPoint);
                } else {
                        // While hidden, the button cannot start a second request during the
                        // running one and its timer.
                        linkButton.setVisibility(View.INVISIBLE);
                        final String textFormat = getString(R.string.alh_link_bridge_step_2);
                        final String finalText = String.format(textFormat, accessPoint.getIpAddress());
                        waitResponseText.setText(finalText);
                        waitResponseText.setVisibility(View.VISIBLE);
                        createUser();
                        // createUser runs before the timer starts, both on the same click.
                        new BridgeLinkTimer(this, accessPoint).start();
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.hue_bridge_link, container, false);
        if (view != null) {
            timerText = (TextView) view.findViewById(R.id.txtvw_timer);
            waitResponseText = (TextView) view.findViewById(R.id.txtvw_wait_response);
            explainText = (TextView) view.findViewById(R.id.txtVw_link_explain);
            linkButton = (Button) view.findViewById(R.id.btn_link);
            bridgeIcon = (ImageView) view.findViewById(R.id.imageView_bridge_icon_link);
            
            // The waiting text stays invisible until the link button is pressed.
            waitResponseText.setVisibility(View.INVISIBLE);
            linkButton.setText("Start");
            linkButton.setOnClickListener(this);
            timerText.setText("00:00");
            // A bridge search starts every time the view is created.
            hueBridge = AppEngine.getInstance().bridgeModel;
            hueBridge.startSearch();
        }
        return view;
    }
    
    @Override public void onDetach() {
        super.onDetach();
        activity = null;
    }
    
    @Override public boolean onLongClick(View v) {
        // Returns false, so a long press is not consumed.
        return false;
    }
    
    @Override public void onResume() {
        super.onResume();
        
        if (getEngine() != null) {
            final AmbilightHueManager configurationMgr = getEngine().ambilightHueManager;
            if (configurationMgr != null) {
                // Unlike the bulb list screen, resuming here only registers screen states and
                // takes the lock; it sets no listener and makes no configuration request.
                configurationMgr.registerScreenStates();
                configurationMgr.acquireLock();
            }
        }
    }
}
