/*
 * Reads the same channel database endpoint in more detail and resends the request when it fails
 * with HTTP code -18. parseChannelDbResponse gathers the active channel lists and the favourite
 * lists separately. It then outputs the active lists, followed by only those favourites whose
 * parentId names one of those lists. retry configures a bodiless GET, submits it and counts the
 * attempt. handleResponse clears the listener's items on each failure; for code -18 it calls retry
 * again while retryCount is at most 3. With the counter starting at 0, checks at 0, 1, 2 and 3
 * resend, and a check at 4 stops.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListUpdateListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web request to get the channel lists and favourite lists, sent again on a failure with code -18.
 */

public class ChannelDbRetryRequest extends BaseRequest {
    private final static String TAG = ChannelDbRetryRequest.class.getSimpleName();
    private final ListUpdateListener callback;
    /**
     * Counts calls to retry; it is reset only by the constructor, so the limit applies over the
     * whole life of this request.
     */
    private int retryCount = 0;


    public ChannelDbRetryRequest(final AppDevice tvd, final ListUpdateListener cb) {
        super(tvd);
        path = "/" + tvd.dbDevice.apiVersion + "/channeldb/tv";
        callback = cb;

        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        retryCount = 0;
    }

    /**
     * Builds the result in two passes so that favourites can be checked against the active lists.
     * On a JSONException it returns -1 before anything is added to clist. Otherwise clist receives
     * the active lists, then the matching favourites, and the method returns 0.
     */
    public static int parseChannelDbResponse(JSONObject jobj, List clist) {
        Iterator iter = jobj.keys();
        int ret = 0;
        String id;
        String name;
        String parentId;
        String version;
        ChannelDbItem newitem;
        List allitems;
        List favoriteitems;
        boolean active;
        boolean virtual;
        boolean modifiable;
        String listType;
        String medium;
        allitems = new ArrayList();
        favoriteitems = new ArrayList();

        while (iter.hasNext()) {
            try {
                String jsonKey = iter.next().toString();
                if (jsonKey.equals("channelLists")) {
                    JSONArray jsonAry = jobj.getJSONArray(jsonKey);
                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject jsonObj = jsonAry.getJSONObject(i);
                        id = jsonObj.getString("id");
                        version = jsonObj.getString("version");
                        // active, listType and medium are required; a list missing any of them
                        // fails the whole parse.
                        active = jsonObj.getBoolean("active");
                        listType = jsonObj.getString("listType");
                        medium = jsonObj.getString("medium");
                        // virtual and modifiable default to false when absent.
                        virtual = jsonObj.optBoolean("virtual", false);
                        modifiable = jsonObj.optBoolean("modifiable", false);
                        // A missing name falls back to a resource label: satellite for "allsat",
                        // TV for any other id.
                        if (jsonObj.has("name")) {
                            name = jsonObj.getString("name");
                        } else {
                            if (id.equalsIgnoreCase("allsat")) {
                                name = DeviceUtils.getContext().getString(R.string.cop_filter_satellite_channels);
                            } else {
                                name = DeviceUtils.getContext().getString(R.string.cop_filter_tv_channels);
                            }
                        }
                        // Inactive lists are dropped, and so are any favourites whose parent is
                        // one of them.
                        if (active) {
                            newitem = new ChannelDbItem(id, version, false, null);
                            newitem.network = name;
                            newitem.listType = listType;
                            newitem.medium = medium;
                            newitem.virtual = virtual;
                            newitem.modifiable = modifiable;
                            allitems.add(newitem);

                            StringBuilder ida = new StringBuilder("parseChannelDbResponse()==> ID: ");
                            ida.append(id);
                            ida.append(", version ");
                            ida.append(version);
                            ida.append(", Name: ");
                            ida.append(name);
                        } else {
                            StringBuilder ida = new StringBuilder("Ignoring inactive allitem ID: ");
                            ida.append(id);
                            ida.append(", version ");
                            ida.append(version);
                        }
                    }
                } else if (jsonKey.equals("favoriteLists")) {
                    JSONArray jsonAry = jobj.getJSONArray(jsonKey);
                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject jsonObj = jsonAry.getJSONObject(i);
                        id = jsonObj.getString("id");
                        version = jsonObj.getString("version");
                        // optString gives "" when parentId is absent, so such a favourite matches
                        // no list with a non-empty id and is dropped later.
                        parentId = jsonObj.optString("parentId");
                        medium = jsonObj.getString("medium");
                        virtual = jsonObj.optBoolean("virtual", false);
                        modifiable = jsonObj.optBoolean("modifiable", false);
                        if (jsonObj.has("name")) {
                            name = jsonObj.getString("name");
                        } else {
                            // Favourites without a name fall back to resource labels for "allsat"
                            // and "allter"; any other id becomes its own name, so "fav1" is shown
                            // as "fav1".
                            if (id.equalsIgnoreCase("allsat")) {
                                name = DeviceUtils.getContext().getString(R.string.cop_filter_satellite_channels);
                            } else if (id.equalsIgnoreCase("allter")) {
                                name = DeviceUtils.getContext().getString(R.string.cop_filter_tv_channels);
                            } else {
                                name = id;
                            }
                        }

                        // Favourite items get medium, virtual and modifiable, but listType is not
                        // set here.
                        newitem = new ChannelDbItem(id, version, true, parentId);
                        newitem.network = name;
                        newitem.medium = medium;
                        newitem.virtual = virtual;
                        newitem.modifiable = modifiable;
                        favoriteitems.add(newitem);

                        StringBuilder ida = new StringBuilder("ID: ");
                        ida.append(id);
                        ida.append(", version ");
                        ida.append(version);
                        ida.append(", Name: ");
                        ida.append(name);
                    }
                }
            } catch (JSONException jex) {
                StringBuilder error = new StringBuilder("Error parsing JSON: ");
                error.append(jex.getMessage());
                ret = -1;
                return ret;
            }
        }

        clist.addAll(allitems);

        // Only favourite lists whose parent list is among the active lists are kept
        for (int f = 0; f < favoriteitems.size(); f++) {
            ChannelDbItem fav = (ChannelDbItem) favoriteitems.get(f);
            for (int a = 0; a < allitems.size(); a++) {
                ChannelDbItem allitem = (ChannelDbItem) allitems.get(a);
                // Parent ids are compared ignoring case, so "AllSat" matches "allsat". The break
                // adds a favourite at most once even if two active lists share an id.
                if (fav.parentId.equalsIgnoreCase(allitem.id)) {
                    clist.add(fav);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Resends the same GET; the counter is raised only after submitRequest returns.
     */
    public final void retry() {
        requestInfo.method = HttpMethod.GET;
        requestInfo.sendResponse = true;
        requestInfo.body = null;

        submitRequest();
        retryCount++;
    }

    @Override
    protected final void handleResponse() {
        List channellist;
        StringBuilder sucess = new StringBuilder("sendResponse()==> -----isSuccess: ");
        sucess.append(responseInfo.received);
        sucess = new StringBuilder("                  ------HttpCode: ");
        sucess.append(responseInfo.httpCode);
        int ret;
        JSONObject js = responseInfo.json;
        if (js != null) {
            js.toString();
        }
        if (responseInfo.received) {
            // A received response without a parsed body triggers no callback.
            if (responseInfo.json != null) {
                channellist = new ArrayList();
                ret = parseChannelDbResponse(responseInfo.json, channellist);
                if (ret < 0) {
                    callback.onClearItems();
                } else {
                    callback.onListUpdate(channellist);
                }
            }
        } else {
            // The listener is cleared on every failure, including the ones that lead to a retry.
            callback.onClearItems();
            if (responseInfo.httpCode == -18) {
                if (retryCount <= 3) {
                    retry();
                }
            }
        }
    }
}
