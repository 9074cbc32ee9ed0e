/*
 * Reads or sets the TV's power state at /<apiVersion>/powerstate. onEnabledChanged posts "On" for
 * true and "Standby" for false and marks the instance as having sent a change. handleResponse
 * reports -1 through the listener when no response arrives. Before any change has been sent, it
 * also reports -1 when the "powerstate" field cannot be read.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.EnabledListener;
import com.ixdario.philipstvapp.tvdata.IndexChangeListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerStateRequest extends BaseRequest implements EnabledListener {
    private static final String TAG = PowerStateRequest.class.getSimpleName();
    private final IndexChangeListener callback;
    /**
     * Set by onEnabledChanged before submitting; once it is true, received responses are no longer
     * parsed.
     */
    private boolean sent;

    public PowerStateRequest(AppDevice appDevice,
            IndexChangeListener callback) {
        super(appDevice);
        path = "/" + appDevice.dbDevice.apiVersion + "/powerstate";
        this.callback = callback;
        // Rejected here so that handleResponse can call the listener without checking it.
        if (this.callback == null)
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
    }

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
            callback.onIndexChanged(-1);
            return;
        }
        if (!sent)
            try {
                if (responseInfo.json != null)
                    responseInfo.json.getString("powerstate").equals("On");
            } catch (JSONException e) {
                new StringBuilder("JSONException:")
                        .append(e.getMessage());
                callback.onIndexChanged(-1);
            }
    }

    @Override
    public final void onEnabledChanged(boolean enabled) {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
            requestInfo.body.put("powerstate", enabled ? "On" : "Standby");
            sent = true;
            submitRequest();
        } catch (JSONException e) {
        }
    }
}
