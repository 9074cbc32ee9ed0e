/*
 * Loads the list of applications installed on the TV and delivers them sorted by label. onShow
 * configures a bodiless GET and submits it. handleResponse walks the response's top-level keys and
 * parses only "applications": each entry becomes a TvApplication carrying its label, optional
 * description, optional intent component, order, id and type. The collected items are sorted with
 * the shared LabelComparator and passed to onLoaded. When no JSON response arrives, onLoad is
 * called with no list.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.LoadListener;
import com.ixdario.philipstvapp.tvdata.ShowCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Application list request
 */

public class ApplicationListRequest extends BaseRequest implements ShowCallback {
    private final static String TAG = ApplicationListRequest.class.getSimpleName();
    /**
     * One stateless comparator is shared by all instances; it orders by label with case-sensitive
     * String.compareTo, so "Zattoo" sorts before "apps".
     */
    private final static Comparator labelComparator = new LabelComparator();
    private final LoadListener callback;

    public ApplicationListRequest(AppDevice tvd, LoadListener lcb) {
        super(tvd);
        path = "/" + tvd.dbDevice.apiVersion + "/applications";

        callback = lcb;

        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public final void onShow() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;

        submitRequest();
    }

    @Override
    protected final void handleResponse() {
        Iterator iter;
        JSONArray jsonAry;
        String jsonKey;
        String label;
        String action;
        String description;
        String className;
        String id;
        String packageName;
        String type;
        int order;
        TvApplication tvappitem;
        // Both a received flag and a parsed body are required; otherwise the listener only gets
        // onLoad().
        if (responseInfo.received && (responseInfo.json != null)) {
            iter = responseInfo.json.keys();
            List tvapplist = new ArrayList();
            while (iter.hasNext()) {
                // The try covers one key. A JSONException drops the rest of that key's array, but
                // items already added stay in the list and the loop moves on to the next key.
                try {
                    jsonKey = iter.next().toString();
                    // "appListversion" is recognised but ignored, as is any key other than
                    // "applications".
                    if (jsonKey.equals("appListversion")) {
                    } else if (jsonKey.equals("applications")) {
                        jsonAry = responseInfo.json.getJSONArray(jsonKey);
                        StringBuilder activity = new StringBuilder("array ");
                        activity.append(jsonAry.toString());
                        for (int i = 0; i < jsonAry.length(); i++) {
                            JSONObject jsonObj = jsonAry.getJSONObject(i);
                            // label, order and id are read with getString/getInt, so an entry
                            // missing one of them throws and ends parsing of the array.
                            label = jsonObj.getString("label");

                            // description is optional; any failure to read it leaves it null for
                            // this entry.
                            try {
                                description = jsonObj.getString("description");
                            } catch (Exception ex) {
                                StringBuilder erroriput = new StringBuilder();
                                erroriput.append(label);
                                erroriput.append(": ");
                                erroriput.append(ex);
                                description = null;
                            }
                            if (label != null) {
                                action = null;
                                className = null;
                                packageName = null;
                                // Without an intent, action, packageName and className stay null.
                                // Inside an intent, component is optional, but when it is present
                                // both of its names are required.
                                JSONObject intent = jsonObj.optJSONObject("intent");
                                if (intent != null) {
                                    // optString yields "" rather than null when "action" is
                                    // absent.
                                    action = intent.optString("action");
                                    JSONObject component = intent.optJSONObject("component");
                                    if (component != null) {
                                        packageName = component.getString("packageName");
                                        className = component.getString("className");
                                    }
                                }
                                order = jsonObj.getInt("order");
                                id = jsonObj.getString("id");
                                type = jsonObj.optString("type");
                                // optString returns "" for a missing key, so an entry with no
                                // type, or an empty one, is treated as "app".
                                if ((type == null) || (type.isEmpty())) {
                                    type = "app";
                                }
                                StringBuilder labelanddes = new StringBuilder("label: ");
                                labelanddes.append(label);
                                labelanddes.append(" ,description: ");
                                labelanddes.append(description);
                                // The eight-argument constructor stores the id as the application
                                // id and leaves channelId null.
                                tvappitem = new TvApplication(label, description, packageName, className, action, order, id, type);
                                tvapplist.add(tvappitem);
                            }
                        }
                    }
                } catch (JSONException jex) {
                    StringBuilder error2 = new StringBuilder("JSONException");
                    error2.append(jex.getMessage());
                }
            }
            // Sorting happens once, after every key has been processed.
            Collections.sort(tvapplist, labelComparator);
            StringBuilder listori = new StringBuilder("sending TVApplication List : ");
            listori.append(tvapplist.size());
            callback.onLoaded(tvapplist);
        } else {
            callback.onLoad();
        }
    }
}
