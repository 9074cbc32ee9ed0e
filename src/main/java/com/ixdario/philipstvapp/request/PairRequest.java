/*
 * First pairing step. onTrigger posts a description of this phone, the requested access scopes
 * and, when known, the TV's feature JSON to /<apiVersion>/pair/request. On success, handleResponse
 * passes the auth key, timestamp and timeout back together with the instance's generated device
 * id. Failures are reported through onItemFinished, and the request is resent on httpCode -18
 * while the attempt counter allows.
 */
package com.ixdario.philipstvapp.request;

import android.os.Build;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.TvFeatures;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressReporter;
import com.ixdario.philipstvapp.tvdata.TriggerCallback;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PairRequest extends BaseRequest implements TriggerCallback {
    private static final String TAG = PairRequest.class.getSimpleName();
    private final ProgressReporter callback;
    /**
     * Counts onTrigger submissions for this instance; the retry check in handleResponse reads it.
     */
    private int attempts = 0;
    /**
     * Generated once per instance, so every retry sends the same id and the success callback
     * returns that id.
     */
    private final String deviceId = AppUtils.generateId();

    public PairRequest(AppDevice data,
            ProgressReporter callback) {
        super(data);
        this.callback = callback;
        attempts = 0;
        path = "/" + data.dbDevice.apiVersion + "/pair/request";
    }

    /**
     * Shared with PairGrantRequest so both pairing calls send an identical device object under the
     * "device" key.
     */
    public static void putDevice(JSONObject body, String deviceId)
            throws JSONException {
        JSONObject device = new JSONObject();
        device.put("id", deviceId);
        device.put("device_name", AppUtils.getDeviceName());
        device.put("device_os", "Android " + Build.VERSION.RELEASE);
        device.put("app_id", DeviceUtils.getAppId());
        device.put("app_name", "Companion App");
        device.put("type", "native");
        body.put("device", device);
    }

    @Override
    protected final void handleResponse() {
        if (callback == null)
            return;
        if (responseInfo.received) {
            JSONObject body = responseInfo.json;
            if (body != null) {
                String error_id = body.optString("error_id");
                String error_text = body.optString("error_text");
                // optString and optLong fall back to "" and 0 when a field is absent, so a SUCCESS
                // response without auth_key still reaches onItemProgress with an empty key.
                String authKey = body.optString("auth_key");
                long timeStamp = body.optLong("timestamp");
                long timeout = body.optLong("timeout");
                if ("SUCCESS".equalsIgnoreCase(error_id))
                    callback.onItemProgress(deviceId, authKey, timeStamp, timeout);
                else
                    callback.onItemFinished(error_id, error_text);
            } else {
                // A received response with no JSON body is reported as finished with a null error
                // id and text.
                callback.onItemFinished(null, null);
            }
        } else {
            // error -18 is retried, up to three attempts in total
            if (responseInfo.httpCode == -18 && attempts < 3)
                onTrigger();
            else
                callback.onItemFinished(null, null);
        }
    }

    @Override
    public final void onTrigger() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = true;
        requestInfo.body = new JSONObject();
        try {
            putDevice(requestInfo.body, deviceId);
            JSONObject access = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            jsonarray.put("read");
            jsonarray.put("write");
            jsonarray.put("control");
            TvFeatures settings = getSettings();
            // The feature JSON is included only when settings exist and carry raw JSON; otherwise
            // access holds just the scope list of read, write and control.
            if (settings != null && settings.rawJson != null)
                access.put("featuring", settings.rawJson);
            access.put("scope", jsonarray);
            requestInfo.body.put("access", access);
            submitRequest();
            attempts++;
        } catch (JSONException e) {
            new StringBuilder("TvPairRequest failed:")
                    .append(e.getMessage());
        }
    }
}
