/*
 * Turns each ChannelUpdateListener call into a request to the selected TV, and routes the reply
 * back to a SessionCallback through a small forwarder. Lamp identifiers and the current lamp
 * configuration are read with GET, and the lock is set or released with HueLockRequest. A new
 * configuration is posted either in full or as the stored user name alone. Every method reads
 * AppEngine's selected device and does nothing when none is selected.
 */
package com.ixdario.philipstvapp.ambilighthue;

import com.ixdario.philipstvapp.request.HueConfigCallback;
import com.ixdario.philipstvapp.request.HueLampConfigRequest;
import com.ixdario.philipstvapp.request.HueLampIdentifierRequest;
import com.ixdario.philipstvapp.request.HueLockCallback;
import com.ixdario.philipstvapp.request.HueLockRequest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ChannelUpdateListener;
import com.ixdario.philipstvapp.tvdata.SessionCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.util.List;

import org.json.JSONObject;

public class HueRequestHandler implements ChannelUpdateListener {
    private static final String TAG = HueRequestHandler.class.getSimpleName();

    /**
     * Configuration posts use this callback. It reports only success (onFinished) or failure
     * (onCancelled) and drops any lamps in the reply.
     */
    private static HueConfigCallback createListCallback(SessionCallback sessionCallback) {
        return new LampListCallbackIgnoringLamps(sessionCallback);
    }

    @Override // com.ixdario.philipstvapp.tvdata.ChannelUpdateListener
    public final void onSessionStarted(SessionCallback sessionCallback) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            HueLampIdentifierRequest hueLampIdentifierRequest = new HueLampIdentifierRequest(device, new ConnectionCallbackForwarder(sessionCallback));
            hueLampIdentifierRequest.requestInfo.method = HttpMethod.GET;
            hueLampIdentifierRequest.requestInfo.sendResponse = true;
            hueLampIdentifierRequest.requestInfo.body = null;
            hueLampIdentifierRequest.submitRequest();
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.ChannelUpdateListener
    public final void onSessionError(SessionCallback sessionCallback, String token) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            HueLampConfigRequest hueLampConfigRequest = new HueLampConfigRequest(device, token, new LampListCallbackForwarder(sessionCallback));
            hueLampConfigRequest.requestInfo.method = HttpMethod.GET;
            hueLampConfigRequest.requestInfo.sendResponse = true;
            hueLampConfigRequest.requestInfo.body = null;
            hueLampConfigRequest.submitRequest();
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.ChannelUpdateListener
    public final void onSessionMessage(SessionCallback sessionCallback, String token) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            new HueLockRequest(device, new ConfigCallbackForwarder(this, sessionCallback)).setLock(true, token);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.ChannelUpdateListener
    public final void onEventReceived(String token, HueLockCallback hueLockCallback) {
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            new HueLockRequest(device, hueLockCallback).setLock(false, token);
        }
    }

    @Override // com.ixdario.philipstvapp.tvdata.ChannelUpdateListener
    public final void onEventDetails(String bridgeId, String ipAddress, int immersion, List list, String token, SessionCallback sessionCallback) {
        new StringBuilder("setConfiguration==> ------lamps: ").append(list);
        AppDevice device = AppEngine.getInstance().selectedDevice;
        if (device != null) {
            // UsernameCallback calls with all nulls and takes this path; setConfiguration takes it
            // when the access point MAC or the lamp list is null.
            if (bridgeId == null || list == null) {
                // no bridge or lamps given: post only the stored user name
                HueLampConfigRequest hueLampConfigRequest = new HueLampConfigRequest(device, token, createListCallback(sessionCallback));
                hueLampConfigRequest.requestInfo.method = HttpMethod.POST;
                hueLampConfigRequest.requestInfo.sendResponse = true;
                try {
                    // The stored value is encrypted, so it is decrypted here and sent under the
                    // UserName_Encrypted key, with Bridge as JSON null.
                    String decrypted = AppUtils.decrypt(Preferences.getString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME));
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("UserName_Encrypted", decrypted);
                    jSONObject.put("Bridge", JSONObject.NULL);
                    new StringBuilder("Post Json: ").append(jSONObject.toString());
                    hueLampConfigRequest.requestInfo.body = jSONObject;
                } catch (Exception e) {
                    new StringBuilder("Tv Hue Config Post Failed ").append(e.getMessage());
                }
                hueLampConfigRequest.submitRequest();
                return;
            }
            new StringBuilder("bridgeId:").append(bridgeId).append(" lamps:").append(list.size()).append(" token").append(token);
            // Full post: bridge id, IP, immersion and lamp list.
            new HueLampConfigRequest(device, token, createListCallback(sessionCallback)).postConfig(bridgeId, ipAddress, immersion, list);
        }
    }
}
