/*
 * Fetches the Ambilight styles a TV supports and hands them to a list listener. The constructor
 * fixes the request path from the device's API version. Each onRefresh call sets up a GET and
 * submits it through the base request. The handleResponse override reads the supportedStyles array
 * from the JSON reply and turns each entry whose styleName matches an AmbilightMode constant into
 * an AmbilightSetting. It then reports the collected list, or reports index -1 when no reply or
 * JSON arrived.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.ambilight.AmbilightMode;
import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListListener;
import com.ixdario.philipstvapp.tvdata.RefreshListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Ambilight styles request
 */

public class AmbilightStylesRequest extends BaseRequest implements RefreshListener {
    private final static String TAG = AmbilightStylesRequest.class.getSimpleName();
    private final ListListener callback;
    /**
     * Collects one AmbilightSetting per recognised style and is the list passed to onListLoaded.
     */
    private final List styles = new ArrayList<>();

    public AmbilightStylesRequest(final AppDevice tvd, final ListListener l) {
        super(tvd);
        // Built from the device's API version; for example, apiVersion 6 gives
        // "/6/ambilight/supportedstyles".
        path = "/" + tvd.dbDevice.apiVersion + "/ambilight/supportedstyles";

        callback = l;

        // The listener is required because every outcome of a GET reply, except a JSON parse
        // failure, is reported through it.
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public final void onRefresh() {
        // Each refresh resets the request info to a GET with no body and sendResponse set, then
        // submits it.
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;

        submitRequest();
    }

    @Override
    protected final void handleResponse() {
        String style_name;
        long max_tuning;
        int max_speed;
        JSONArray algo_raw;
        JSONObject jobj;
        List alg = null;

        // Only GET replies are handled, which is the only method onRefresh sets.
        if (requestInfo.method == HttpMethod.GET) {
            if (responseInfo.received && responseInfo.json != null) {
                jobj = responseInfo.json;
                try {
                    JSONArray stylesarray = jobj.getJSONArray("supportedStyles");
                    if (stylesarray != null) {
                        StringBuilder ambilightSetting = new StringBuilder("stylesarray received length: ");
                        ambilightSetting.append(stylesarray.length());
                        for (int i = 0; i < stylesarray.length(); i++) {
                            jobj = stylesarray.getJSONObject(i);
                            StringBuilder style = new StringBuilder("style: ");
                            style.append(jobj.toString());
                            style_name = jobj.getString("styleName");
                            // The algorithms key is optional: when it is absent, alg stays null
                            // rather than an empty list. It is reset for each style so one style's
                            // list never carries into the next.
                            algo_raw = jobj.optJSONArray("algorithms");
                            alg = null;
                            if (algo_raw != null) {
                                alg = new ArrayList<>();
                                for (int j = 0; j < algo_raw.length(); j++) {
                                    alg.add(algo_raw.optString(j));
                                }
                            }
                            // optLong and optInt return 0 when the key is missing or not numeric.
                            max_tuning = jobj.optLong("maxTuning");
                            max_speed = jobj.optInt("maxSpeed");
                            try {
                                // valueOf needs the exact constant name, so a style name with no
                                // matching AmbilightMode throws IllegalArgumentException. That
                                // exception is caught, the style is skipped and the loop goes on.
                                styles.add(new AmbilightSetting(AmbilightMode.valueOf(style_name), alg, max_tuning, max_speed));
                            } catch (Exception ex) {
                                StringBuilder error = new StringBuilder("sendResponse()==> ");
                                error.append(style_name);
                                error.append(" is not Ambilight styles!");
                                error = new StringBuilder("sendResponse()==> Exception: ");
                                error.append(ex);
                            }
                        }
                        // Called once after all entries are processed, even if none matched.
                        callback.onListLoaded(styles);
                    } else {
                        callback.onIndexChanged(-1);
                    }
                } catch (JSONException jex) {
                }
            } else {
                // The value -1 signals that no reply was received or that it had no JSON body.
                callback.onIndexChanged(-1);
            }
        }
    }
}
