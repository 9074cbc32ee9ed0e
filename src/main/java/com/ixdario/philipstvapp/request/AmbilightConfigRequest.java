/*
 * Reads and writes the TV's current ambilight configuration at the versioned
 * /ambilight/currentconfiguration path. onAmbilightReset issues a GET, and handleResponse turns
 * the reply into a style object chosen by its styleName field. onAmbilightUpdate POSTs a style's
 * JSON and asks for no response. Both calls write the shared inherited requestInfo and the posting
 * flag, so the last call made decides how the next reply is handled.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.ambilight.AmbilightStyle;
import com.ixdario.philipstvapp.ambilight.AudioAmbilightStyle;
import com.ixdario.philipstvapp.ambilight.ColorAmbilightStyle;
import com.ixdario.philipstvapp.ambilight.StyleSettings;
import com.ixdario.philipstvapp.tvdata.AmbilightCallback;
import com.ixdario.philipstvapp.tvdata.AmbilightListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class AmbilightConfigRequest extends BaseRequest implements AmbilightListener {

    private static final String TAG = AmbilightConfigRequest.class.getSimpleName();

    private final AmbilightCallback callback;

    /**
     * True after a POST update and false after a GET reset. handleResponse skips parsing while it
     * is true, so a POST reply produces a callback only when it failed to arrive.
     */
    private boolean posting;

    public AmbilightConfigRequest(AppDevice myaeDevice, AmbilightCallback mainThreadIndexCallback) {
        super(myaeDevice);

        callback = mainThreadIndexCallback;

        // The path is built from the device's API version; for example, apiVersion "6" gives
        // "/6/ambilight/currentconfiguration".
        path = "/" + myaeDevice.dbDevice.apiVersion + "/ambilight/currentconfiguration";
        // A callback is required because handleResponse calls it without any null checks.
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    @Override
    public final void onAmbilightReset() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;
        posting = false;
        submitRequest();
    }

    @Override
    public final void onAmbilightUpdate(AmbilightStyle style) {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = style.toJson();

        String msg2 = "requesting: " + requestInfo.body;
        msg2 = msg2 + "";

        // Set before submitting so that handleResponse sees the POST state when the reply arrives.
        posting = true;
        submitRequest();

    }

    @Override
    protected final void handleResponse() {
        // A missing reply ends with onDone for both GET and POST requests.
        if (!responseInfo.received) {

            callback.onDone();
        } else if (!posting) {
            JSONObject root = responseInfo.json;
            if (root != null) {

                String msg2 = "Current Configuration received: " + root.toString();
                msg2 = msg2 + "";
                try {
                    String mode = responseInfo.json.getString("styleName");
                    AmbilightStyle style = null;
                    // Each known styleName picks the style class that reads the rest of root; for
                    // example, "FOLLOW_AUDIO" yields an AudioAmbilightStyle. An unknown name
                    // leaves style null and leads to onDone.
                    switch (mode) {
                    case "OFF":
                        style = new AmbilightStyle();

                        break;
                    case "FOLLOW_COLOR":
                        style = new ColorAmbilightStyle();
                        break;
                    case "FOLLOW_VIDEO":
                        style = new StyleSettings();
                        break;
                    case "FOLLOW_AUDIO":
                        style = new AudioAmbilightStyle();
                        break;
                    default:
                        break;
                    }

                    if (style != null) {
                        style.fromJson(root);
                        callback.onAmbilightData(style);
                    } else {
                        callback.onDone();
                    }

                    // Returning here means the trailing onDone below is reached only when root is
                    // null or parsing threw.
                    return;
                } catch (JSONException e) {
                    String error = "Error:" + e.getMessage();
                    error = error + "";
                }
            }

            callback.onDone();

        }

    }

}
