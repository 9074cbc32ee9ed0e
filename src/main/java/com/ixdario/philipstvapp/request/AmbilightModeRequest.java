/*
 * Reads the ambilight mode from the versioned /ambilight/mode path. When a GET reply carries a
 * JSON body, its current field is passed to the callback as text. An empty body or a lost reply
 * reports -1 instead. For other methods, only a failed reply is reported, again as -1.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.AmbilightModeApi;
import com.ixdario.philipstvapp.tvdata.TextCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class AmbilightModeRequest extends BaseRequest implements AmbilightModeApi {

    private static final String TAG = AmbilightModeRequest.class.getSimpleName();

    private final TextCallback callback;

    public AmbilightModeRequest(AppDevice myaeDevice, TextCallback mainThreadObjectCallback) {
        super(myaeDevice);

        // For example, apiVersion "6" gives "/6/ambilight/mode".
        path = "/" + myaeDevice.dbDevice.apiVersion + "/ambilight/mode";

        callback = mainThreadObjectCallback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    @Override
    protected final void handleResponse() {
        if (requestInfo.method == HttpMethod.GET) {
            if (responseInfo.received) {
                JSONObject root = responseInfo.json;
                if (root != null) {

                    // optString gives an empty string when current is absent, so the callback
                    // still receives text.
                    String val = root.optString("current");
                    if (callback != null) {
                        callback.onText(val);
                    }
                } else {
                    if (callback != null) {
                        String error = "Ambilight Mode is empty " + responseInfo.httpCode;
                        error = error + "";
                        callback.onIndexChanged(-1);
                    }
                }
            } else {
                if (callback != null) {
                    String error = "Ambilight Mode receive failed " + responseInfo.httpCode;
                    error = error + "";
                    callback.onIndexChanged(-1);
                }
            }
        } else {
            // A received reply to a non-GET request triggers no callback.
            if (responseInfo.received) {
                if (callback != null) {
                }
            } else {
                if (callback != null) {
                    callback.onIndexChanged(-1);
                }
            }

        }

    }
}
