/*
 * Holds one Hue setup as plain fields: bridge, immersion level, lamp list, IP address and user
 * name. AmbilightHueManager.isLampConfigured reads its lamps.
 */
package com.ixdario.philipstvapp.ambilighthue;

import java.util.List;

public final class HueConfig {
    String bridge = null;
    int immersion = 0;
    List lamps = null;
    String ipAddress = null;
    String userName = null;

    @Override
    public final String toString() {
        return "Hue{mBridge='" + this.bridge + "', mImmersion=" + this.immersion + ", mLamps=" + this.lamps + '}';
    }
}
