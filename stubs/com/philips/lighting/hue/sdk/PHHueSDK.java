// Stands in for the Philips Hue SDK (com.philips.lighting.hue.sdk.PHHueSDK), which is not served.
// It talks to no real bridge: it keeps the bridges it was told about, the one it is connected to
// and that bridge's light cache, so the app's Hue screens have state to read.
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHLight;

import java.util.ArrayList;
import java.util.List;

public class PHHueSDK {
    private final List<PHAccessPoint> accessPointsFound = new ArrayList<PHAccessPoint>();
    private final List<PHLight> lights = new ArrayList<PHLight>();
    private PHAccessPoint accessPoint;

    /** The bridge the SDK is connected to, or null. */
    public PHAccessPoint getAccessPoint() {
        return accessPoint;
    }

    public boolean isAccessPointConnected(PHAccessPoint ap) {
        return accessPoint != null && ap != null && ap.getIpAddress() != null
                && ap.getIpAddress().equals(accessPoint.getIpAddress());
    }

    /** Connects to the bridge; a bridge not yet known is added to those found. */
    public void connect(PHAccessPoint ap) {
        if (!isAccessPointConnected(ap)) {
            lights.clear();
        }
        accessPoint = ap;
        for (PHAccessPoint found : accessPointsFound) {
            if (found.getIpAddress() != null && found.getIpAddress().equals(ap.getIpAddress())) {
                return;
            }
        }
        accessPointsFound.add(ap);
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    /** The lights of the connected bridge (empty when none is connected). */
    public List<PHLight> getAllLights() {
        return lights;
    }

    /** Replaces the cached light with the same identifier. */
    public void updateLight(PHLight light) {
        for (int i = 0; i < lights.size(); i++) {
            if (lights.get(i).getIdentifier().equals(light.getIdentifier())) {
                lights.set(i, light);
                return;
            }
        }
    }
}
