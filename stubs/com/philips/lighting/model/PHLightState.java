// Stands in for the Philips Hue SDK (com.philips.lighting.model.PHLightState), which is not served.
package com.philips.lighting.model;

public class PHLightState {
    private final boolean reachable;

    public PHLightState(boolean reachable) {
        this.reachable = reachable;
    }

    public boolean isReachable() {
        return reachable;
    }
}
