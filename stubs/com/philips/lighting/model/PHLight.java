// Stands in for the Philips Hue SDK (com.philips.lighting.model.PHLight), which is not served: a bulb of a bridge.
package com.philips.lighting.model;

public class PHLight {
    private final String identifier;
    private final String name;
    private PHLightState lastKnownLightState;

    public PHLight(String identifier, String name, PHLightState state) {
        this.identifier = identifier;
        this.name = name;
        this.lastKnownLightState = state;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public PHLightState getLastKnownLightState() {
        return lastKnownLightState;
    }
}
