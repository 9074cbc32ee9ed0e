/*
 * Stores a returned user name under both preference keys, then asks the selected device's hue
 * function to post a configuration. With null bridge and null lamps, HueRequestHandler posts only
 * that stored user name, so the immersion of -1 passed here goes nowhere on that path.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.StringCallback;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelUpdateListener;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

final class UsernameCallback implements StringCallback {
    final AmbilightHueManager manager;

    UsernameCallback(AmbilightHueManager ambilightHueManager) {
        this.manager = ambilightHueManager;
    }

    @Override // com.ixdario.philipstvapp.request.StringCallback
    public final void onResult(String userName) {
        String tag = AmbilightHueManager.TAG;
        // stored as BridgeListCallback.onPair stores the TV's: plain for the TV's Hue set-up, encrypted for the link
        Preferences.putString(SettingKey.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, userName);
        Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME, AppUtils.encrypt(userName));
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            ChannelUpdateListener hueFunction = DeviceFunctionFactory.createHueFunction(device);
            if (hueFunction != null) {
                // With a null session callback, the post's success or failure is reported nowhere.
                hueFunction.onEventDetails(null, null, -1, null, this.manager.token, null);
            }
        }
    }
}
