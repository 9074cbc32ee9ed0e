package com.ixdario.philipstvapp.ambilighthue;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.ServiceType;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

/**
 * The Hue bridges seen by the app: searches for them, connects (links) to one and reads its bulbs,
 * through the Hue SDK held in {@link #hueSdk}.
 */
public class BridgeModel implements ControlPointService {
    static final String TAG = BridgeModel.class.getSimpleName();
    static final int ERROR_NO_BRIDGE_FOUND = 1157;
    private final AppEngine engine;
    public final PHHueSDK hueSdk;
    private List<PHLight> cachedLights;
    private boolean running;

    public BridgeModel(AppEngine engine) {
        this.engine = engine;
        this.hueSdk = new PHHueSDK();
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

    // Posts CONNECT_TO_TV_BRIDGE (so the bridge the TV is set up with gets connected), then the result:
    // HUE_ACCESSPOINTS_FOUND, or HUE_ERROR 1157 when no bridge is known.
    public final void searchForBridges() {
        new StringBuilder("searchForBridges()==> sdk: ").append(hueSdk);
        EventBus.post(EventType.CONNECT_TO_TV_BRIDGE);
        if (getAccessPoints().isEmpty()) {
            EventBus.post(EventType.HUE_ERROR, Integer.valueOf(ERROR_NO_BRIDGE_FOUND));
        } else {
            EventBus.post(EventType.HUE_ACCESSPOINTS_FOUND);
        }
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

    public final void link(PHAccessPoint accessPoint) {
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
