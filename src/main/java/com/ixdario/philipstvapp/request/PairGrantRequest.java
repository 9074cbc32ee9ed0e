/*
 * Second pairing step. Once a device id and auth key are known, onAction posts the device
 * description plus a signed auth block containing the PIN to /<apiVersion>/pair/grant. The request
 * authenticates with HTTP digest using that id and key, and handleResponse maps the TV's error_id
 * onto the StatusListener.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.ActionCallback;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.StatusListener;
import com.ixdario.philipstvapp.utils.ApiRequest;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.DigestAuthentication;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PairGrantRequest extends BaseRequest implements
        ActionCallback {
    private static final String TAG = PairGrantRequest.class
            .getSimpleName();
    private final StatusListener callback;
    private final String deviceId;
    /**
     * Used both as the digest password and as the key handed back on success.
     */
    private final String authKey;
    private final String pin;
    private final long timestamp;

    public PairGrantRequest(AppDevice data, String deviceId, String encodeKey,
            String pin, long timestamp,
            StatusListener callback) {
        super(data);
        this.deviceId = deviceId;
        this.authKey = encodeKey;
        this.pin = pin;
        this.timestamp = timestamp;
        this.callback = callback;
        path = "/" + data.dbDevice.apiVersion + "/pair/grant";
    }

    @Override
    protected final void handleResponse() {
        if (callback == null)
            return;
        if (responseInfo.received && responseInfo.json != null) {
            JSONObject body = responseInfo.json;
            // Compared case-insensitively. For example, "success" reports onStatus with the stored
            // id and key, "Timeout" reports onReady, and anything else, including a missing field,
            // reports onIdle.
            String error_id = body.optString("error_id");
            body.optString("error_text");
            if ("SUCCESS".equalsIgnoreCase(error_id))
                callback.onStatus(deviceId, authKey);
            else if ("TIMEOUT".equalsIgnoreCase(error_id))
                callback.onReady();
            else
                callback.onIdle();
        } else {
            callback.onIdle();
        }
    }

    @Override
    public final void onAction() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = true;
        requestInfo.body = new JSONObject();
        try {
            // Reuses PairRequest's device object with the same id, so both pairing steps describe
            // the device identically.
            PairRequest.putDevice(requestInfo.body, deviceId);
            JSONObject auth = new JSONObject();
            auth.put("auth_timestamp", timestamp);
            auth.put("auth_appId", String.valueOf(1));
            // The signature is AppUtils.sign over the decimal timestamp string keyed with the PIN;
            // for example, timestamp 123 gives sign("123", pin).
            auth.put("auth_signature",
                    AppUtils.sign(timestamp + "", pin));
            auth.put("pin", pin);
            requestInfo.body.put("auth", auth);
            submitRequest();
        } catch (JSONException e) {
            new StringBuilder("TvPairGrant failed:").append(e.getMessage());
        }
    }

    @Override
    protected final void applyAuth(ApiRequest apiRequest) {
        // Digest credentials are set only when a device is attached to this request.
        if (device != null)
            apiRequest.authentication = new DigestAuthentication(deviceId,
                    authKey);
    }
}
