/*
 * Handles the TV's credential reply for the bridge list; of the SessionCallback methods, only
 * onPair does anything. It stores the user name as received under
 * STORE_STRING_HUE_LAST_CONNECTED_USERNAME. Under STRING_HUE_LAST_CONNECTED_USERNAME it stores the
 * name encrypted, or unchanged when the name is empty.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.text.TextUtils;

import com.ixdario.philipstvapp.tvdata.SessionCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

final class BridgeListCallback implements SessionCallback {
    final BridgeListFragment fragment;

    BridgeListCallback(BridgeListFragment bridgeListFragment) {
        this.fragment = bridgeListFragment;
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onBatch(String bridge, int immersion, List list) {
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onCancelled() {
        String tag = BridgeListFragment.TAG;
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onCode(int code) {
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onFinished() {
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onPair(String userName, String password) {
        String tag = BridgeListFragment.TAG;
        new StringBuilder("getTVHueIdentifiers userName:").append(userName).append(" pwd:").append(password);
        Preferences.putString(SettingKey.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, userName);
        String storedTag = BridgeListFragment.TAG;
        // A null or empty name skips AppUtils.encrypt and is written unchanged, so the key is
        // overwritten rather than left holding an earlier user.
        if (TextUtils.isEmpty(userName)) {
            Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME, userName);
        } else {
            String encrypted = AppUtils.encrypt(userName);
            String encryptedTag = BridgeListFragment.TAG;
            Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME, encrypted);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.SessionCallback
    public final void onText(String result) {
    }
}
