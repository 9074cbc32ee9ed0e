package com.ixdario.philipstvapp.ambilighthue;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

/**
 * The Hue bridges seen by the app: searches for them, connects (links) to one and reads its bulbs,
 * through the Hue SDK held in {@link #hueSdk}.
 */
public class BridgeModel implements ControlPointService, PHSDKListener {
    static final String TAG = BridgeModel.class.getSimpleName();
    private final AppEngine engine;
    public final PHHueSDK hueSdk;
    private List<PHLight> cachedLights;
    private boolean running;

    public BridgeModel(AppEngine engine) {
        this.engine = engine;
        this.hueSdk = new PHHueSDK();
        hueSdk.registerSDKListener(this);
    }

    @Override
    public final ServiceType getServiceType() {
        return ServiceType.AHBRIDGE_MANAGER;
    }

    @Override
    public final void start() {
        running = true;
        engine.onServiceStarted(this);
    }

    @Override
    public final void stop() {
        running = false;
        engine.onServiceStopped(this);
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final boolean supportsRestart() {
        return true;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void rescan() {
        if (running) {
            searchForBridges();
        }
    }

    // Posts CONNECT_TO_TV_BRIDGE (so the bridge the TV is set up with gets connected) and starts the SDK's
    // search; its result is posted: HUE_ACCESSPOINTS_FOUND, or HUE_ERROR 1157 when no bridge is found.
    public final void searchForBridges() {
        new StringBuilder("searchForBridges()==> sdk: ").append(hueSdk);
        EventBus.post(EventType.CONNECT_TO_TV_BRIDGE);
        hueSdk.search();
    }

    @Override
    public final void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
        EventBus.post(EventType.HUE_ACCESSPOINTS_FOUND);
    }

    @Override
    public final void onError(int code, String message) {
        EventBus.post(EventType.HUE_ERROR, Integer.valueOf(code));
    }

    public final void startSearch() {
        searchForBridges();
    }

    public final List<PHAccessPoint> getAccessPoints() {
        return hueSdk.getAccessPointsFound();
    }

    public final boolean isConnected(PHAccessPoint accessPoint) {
        return hueSdk.isAccessPointConnected(accessPoint);
    }

    public final void connect(PHAccessPoint accessPoint) {
        hueSdk.connect(accessPoint);
        cachedLights = null;
        Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_IP, accessPoint.getIpAddress());
    }

    public final boolean isLinked(PHAccessPoint accessPoint) {
        return isConnected(accessPoint) && accessPoint.getUsername() != null;
    }

    // Connects with the user the bridge gave the app (HueBridgeLinkFragment created it, or the TV told it)
    public final void link(PHAccessPoint accessPoint) {
        accessPoint.setUsername(AppUtils.decrypt(Preferences.getString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME)));
        connect(accessPoint);
    }

    public final PHAccessPoint getAccessPoint() {
        return hueSdk.getAccessPoint();
    }

    // Reads the bulbs of the connected bridge (none when no bridge is connected) and keeps them for getCachedLights
    public final List<PHLight> getLights() {
        cachedLights = hueSdk.getAllLights();
        return cachedLights;
    }

    public final List<PHLight> getCachedLights() {
        return cachedLights;
    }

    public final void updateLight(PHLight light) {
        hueSdk.updateLight(light);
    }
}
