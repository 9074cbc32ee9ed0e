/*
 * Turns ambilight power on through the versioned /ambilight/power path. onClear posts
 * {"power":"On"} and marks the instance as posting, so handleResponse then reacts only to a
 * missing reply, which it reports as -1 to the IndexCallback. When not posting, handleResponse
 * reads the powerstate field, and a JSON error while reading it is also reported as -1.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ClearListener;
import com.ixdario.philipstvapp.tvdata.IndexCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class AmbilightPowerRequest extends BaseRequest implements ClearListener {

    private static final String TAG = AmbilightPowerRequest.class.getSimpleName();

    private final IndexCallback callback;

    /**
     * Set by onClear; while it is true, handleResponse skips parsing.
     */
    private boolean posting;

    public AmbilightPowerRequest(AppDevice myaeDevice, IndexCallback mainThreadIndexCallback) {
        super(myaeDevice);

        path = "/" + myaeDevice.dbDevice.apiVersion + "/ambilight/power";

        callback = mainThreadIndexCallback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    @Override
    public final void onClear() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
            // If put throws, the catch is reached before posting is set, so nothing is submitted.
            requestInfo.body.put("power", "On");

            posting = true;
            submitRequest();
        } catch (JSONException e) {
        }

    }

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
            callback.onIndexChanged(-1);
        } else if (!posting) {
            try {

                boolean checkpower;
                if (responseInfo.json != null) {
                    // getString throws when powerstate is missing, which sends control to the
                    // catch and reports -1.
                    checkpower = responseInfo.json.getString("powerstate").equals("On");

                }
                return;

            } catch (JSONException e) {
                String string = "JSONException:" + e.getMessage();
                string = string;
                callback.onIndexChanged(-1);
            }
        }
    }
}
