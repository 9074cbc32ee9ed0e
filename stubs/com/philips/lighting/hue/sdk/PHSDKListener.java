// Stands in for the Philips Hue SDK (com.philips.lighting.hue.sdk.PHSDKListener), which is not served:
// what the SDK tells its user about a bridge search (only the calls the app's BridgeModel takes).
package com.philips.lighting.hue.sdk;

import java.util.List;

public interface PHSDKListener {
    /** A search found these bridges. */
    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    /** A search failed; code PHHueSDK.BRIDGE_NOT_FOUND (1157) when it found no bridge. */
    void onError(int code, String message);
}
