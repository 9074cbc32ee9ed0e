/*
 * Reads and sets the TV's audio volume through one reusable request bound to
 * "/<apiVersion>/audio/volume". onReset issues a GET and onProgressChanged a POST with the new
 * level. Each rewrites requestInfo and the setting flag before submitting, so the flag tells
 * handleResponse which kind of reply arrived. Query replies go to callback.onMulti, and failures
 * go to onIndexChanged(-1).
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.MultiCallback;
import com.ixdario.philipstvapp.tvdata.ResetProgressListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response is JSON with 4 attributes: "muted", "current" and "min" and "max" of volume.
 * "muted" - true of volume is muted, false otherwise.
 * "current" - integer value of current volume level inside "min" and "max" range.
 * "min" - integer value of the minimum volume level.
 * "max" - integer value of the maximum volume level.
 */
public class VolumeRequest extends BaseRequest implements ResetProgressListener {
    private static final String TAG = VolumeRequest.class.getSimpleName();
    private boolean setting;
    private final MultiCallback callback;

    public VolumeRequest(AppDevice device, MultiCallback callback) {
        super(device);
        this.callback = callback;
        // The null-callback check runs only when both device and dbDevice are present; otherwise
        // the path stays unset.
        if (device != null && device.dbDevice != null) {
            path = "/" + device.dbDevice.apiVersion + "/audio/volume";
            if (this.callback == null) {
                throw new IllegalArgumentException("Callback parameter cannot be NULL");
            }
        }
    }
    @Override
    public final void onReset() {
        // A query is a GET with sendResponse true and no body; setting false marks the coming
        // reply as a query result.
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        setting = false;
        submitRequest();
    }

    @Override
    public final void onProgressChanged(int progress) {
        // For example, progress 15 sends {"muted":false,"current":15}; muted is always sent as
        // false.
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
            requestInfo.body.put("muted", false);
            requestInfo.body.put("current", progress);
            // setting is set only after both puts succeed, so on a JSON error nothing is
            // submitted.
            setting = true;
            submitRequest();
        } catch (JSONException e) {
            String error = "setAsync volume failed: " + e.getMessage();
        }
    }

    @Override protected final void handleResponse() {
        // Any request without a reply, whether a query or a set, reports -1.
        if (!responseInfo.received) {
            callback.onIndexChanged(-1);
        } else if (!setting) {//vol query
            if (responseInfo.json != null) {
                try {
                    // All four keys must be present with the right types. On success the return
                    // skips the -1 report; any JSON error falls through to onIndexChanged(-1).
                    boolean muted = responseInfo.json.getBoolean("muted");
                    int current = responseInfo.json.getInt("current");
                    int min = responseInfo.json.getInt("min");
                    int max = responseInfo.json.getInt("max");
                    String url = "volume, current: " + current + "min: " + min + "max: " + max;
                    callback.onMulti(muted, current, min, max);
                    return;
                } catch (JSONException e) {
                    String url = "Error:" + e.getMessage();
                }
            }
            callback.onIndexChanged(-1);
        }
    }
}
