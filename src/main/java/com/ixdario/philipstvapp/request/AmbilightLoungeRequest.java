/*
 * Fetches the ambilight lounge settings from the versioned /ambilight/lounge path and reports them
 * as a StatusText. getLounge issues a GET. handleResponse copies the optional color and colorDelta
 * objects into AmbilightSetting instances, reads speed and mode, and passes the result to the
 * StateListener. An empty or missing reply reports -1 through onIndexChanged instead, and replies
 * to other methods trigger no callback.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONObject;

import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.model.StatusText;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.AmbilightLoungeApi;
import com.ixdario.philipstvapp.tvdata.StateListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class AmbilightLoungeRequest extends BaseRequest implements AmbilightLoungeApi {

    private static final String TAG = AmbilightLoungeRequest.class.getSimpleName();

    /**
     * Receives either the parsed StatusText or -1 on failure; the constructor rejects null.
     */
    private final StateListener callback;

    public AmbilightLoungeRequest(AppDevice myaeDevice, StateListener mainThreadObjectCallback) {
        super(myaeDevice);

        path = "/" + myaeDevice.dbDevice.apiVersion + "/ambilight/lounge";

        callback = mainThreadObjectCallback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    /**
     * Resets requestInfo for a GET with no body that expects a response, then submits it; the
     * reply is processed by handleResponse.
     */
    public final void getLounge() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        submitRequest();
    }

    @Override
    protected final void handleResponse() {
        // Only GET replies are processed; any other method reaches the return without a callback.
        if (requestInfo.method == HttpMethod.GET) {
            if (responseInfo.received) {
                JSONObject root = responseInfo.json;
                if (root != null) {

                    // color and delta are assigned only when their JSON objects are present, so
                    // otherwise they keep the StatusText defaults.
                    StatusText Status = new StatusText();
                    JSONObject colorObj = root.optJSONObject("color");
                    if (colorObj != null) {
                        AmbilightSetting ambiColor = new AmbilightSetting();
                        // optInt yields 0 for a missing key; for example, {"hue":120} gives hue
                        // 120 with saturation and brightness 0.
                        ambiColor.hue = colorObj.optInt("hue");
                        ambiColor.saturation = colorObj.optInt("saturation");
                        ambiColor.brightness = colorObj.optInt("brightness");
                        Status.color = ambiColor;
                        String debugMsg = "recieved colr values: h: " + ambiColor.hue + "saturation: " + ambiColor.saturation
                                + "b : " + ambiColor.brightness;
                        debugMsg = debugMsg + "";
                    }
                    JSONObject colorDeltaObj = root.optJSONObject("colorDelta");
                    if (colorDeltaObj != null) {
                        AmbilightSetting ambiColorDelta = new AmbilightSetting();
                        ambiColorDelta.hue = colorDeltaObj.optInt("hue");
                        ambiColorDelta.saturation = colorDeltaObj.optInt("saturation");
                        ambiColorDelta.brightness = colorDeltaObj.optInt("brightness");
                        Status.delta = ambiColorDelta;
                        String debugMsg = "recieved colr DELTA values: h: " + ambiColorDelta.hue + "saturation:"
                                + ambiColorDelta.saturation + "b : " + ambiColorDelta.brightness;
                        debugMsg = debugMsg + "";
                    }
                    // When the keys are absent, optInt makes speed 0 and optString makes mode an
                    // empty string.
                    Status.speed = root.optInt("speed");
                    Status.mode = root.optString("mode");
                    if (callback != null) {
                        callback.onStateChanged(Status);
                    }
                } else {
                    if (callback != null) {
                        String error = "Ambilight Lounge is empty " + responseInfo.httpCode;
                        error = error + "";
                        // -1 signals an empty body; the HTTP code is only formatted into a local
                        // string.
                        callback.onIndexChanged(-1);
                    }
                }
            } else {
                if (callback != null) {
                    String error = "Ambilight Lounge receive failed " + responseInfo.httpCode;
                    error = error + "";
                    callback.onIndexChanged(-1);
                }
            }
        }
        return;
    }
}
