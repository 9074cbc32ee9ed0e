/*
 * Talks to the TV's on-screen keyboard visibility endpoint. The constructor builds the versioned
 * path from the device's API version, and hideKeyboard sends a POST whose body asks the keyboard
 * to hide. Received JSON responses are read for a "visible" field.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.RequestCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardVisibilityRequest extends BaseRequest {
    private static final String TAG = KeyboardVisibilityRequest.class
            .getSimpleName();
    private final RequestCallback callback;

    public KeyboardVisibilityRequest(AppDevice device,
            RequestCallback callback) {
        super(device);
        this.callback = callback;
        path = "/" + device.dbDevice.apiVersion + "/input/onscreenkeyboard/visible";
        // A null callback is rejected here, so every constructed instance holds one.
        if (this.callback == null)
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
    }

    @Override
    protected final void handleResponse() {
        if (responseInfo.received && responseInfo.json != null) {
            try {
                // getString throws JSONException when "visible" is absent; that case is caught
                // below and nothing else happens.
                responseInfo.json.getString("visible").equals("show");
            } catch (JSONException e) {
                new StringBuilder("JSONException:")
                        .append(e.getMessage());
            }
        }
    }

    public final void hideKeyboard() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
            // The body sent is {"visible":"hide"}; if put throws, submitRequest is skipped.
            requestInfo.body.put("visible", "hide");
            submitRequest();
        } catch (JSONException e) {
            new StringBuilder("JSONException: ")
                    .append(e.getMessage());
        }
    }
}
