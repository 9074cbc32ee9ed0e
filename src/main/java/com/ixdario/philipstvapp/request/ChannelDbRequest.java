/*
 * Requests the TV's channel database summary and turns its "channelLists" and "favoriteLists"
 * arrays into ChannelDbItem entries whose display names come from string resources. parseChannelDb
 * fills a caller-supplied list and returns 0, or -1 after a parse error. handleResponse turns that
 * result into onListUpdate with the list, or onClearItems. Entries whose id is "allsat" or
 * "favsat" are labelled as satellite; every other id is labelled as TV.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web request to get allchannels and favourite channels
 */
public class ChannelDbRequest extends BaseRequest {
    private final static String TAG = ChannelDbRequest.class.getSimpleName();
    private final ListUpdateListener callback;

    public ChannelDbRequest(final AppDevice tvd, final ListUpdateListener cb) {
        super(tvd);
        path = "/" + tvd.dbDevice.apiVersion + "/channeldb/tv";
        callback = cb;

        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    /**
     * Appends items to clist in response key order and returns 0. On the first JSONException it
     * returns -1 and stops at once, so items added before the error remain in clist;
     * handleResponse discards them by clearing the listener. Example: a valid "channelLists" key
     * followed by a malformed "favoriteLists" leaves the channel items in clist but returns -1.
     */
    public static int parseChannelDb(JSONObject jobj, List clist) {
        Iterator iter = jobj.keys();
        int ret = 0;
        String id;
        String version;
        ChannelDbItem newitem;

        while (iter.hasNext()) {
            try {
                String jsonKey = iter.next().toString();
                if (jsonKey.equals("channelLists")) {
                    JSONArray jsonAry = jobj.getJSONArray(jsonKey);
                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject jsonObj = jsonAry.getJSONObject(i);
                        id = jsonObj.getString("id");
                        version = jsonObj.getString("version");
                        // Full channel lists are not favourites and have no parent list.
                        newitem = new ChannelDbItem(id, version, false, null);
                        // The comparison ignores case, so "AllSat" is also treated as satellite.
                        if (id.equalsIgnoreCase("allsat")) {
                            newitem.network = DeviceUtils.getContext().getString(R.string.cop_filter_satellite_channels);
                            newitem.listType = "Satellite";
                            newitem.medium = "Satellite";
                        } else {
                            newitem.network = DeviceUtils.getContext().getString(R.string.cop_filter_tv_channels);
                            newitem.listType = "TV";
                            newitem.medium = "TV";
                        }

                        clist.add(newitem);
                        StringBuilder ida = new StringBuilder("ID: ");
                        ida.append(id);
                        ida.append(", version ");
                        ida.append(version);
                    }
                } else if (jsonKey.equals("favoriteLists")) {
                    JSONArray jsonAry = jobj.getJSONArray(jsonKey);
                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject jsonObj = jsonAry.getJSONObject(i);
                        id = jsonObj.getString("id");
                        version = jsonObj.getString("version");
                        // A satellite favourite is linked to "allsat"; any other favourite id is
                        // linked to "alltv", whatever TV list ids the response holds.
                        if (id.equalsIgnoreCase("favsat")) {
                            newitem = new ChannelDbItem(id, version, true, "allsat");
                            newitem.network = DeviceUtils.getContext().getString(R.string.cop_filter_satellite_favorites);
                            newitem.listType = "Satellite";
                            newitem.medium = "Satellite";
                        } else {
                            newitem = new ChannelDbItem(id, version, true, "alltv");
                            newitem.network = DeviceUtils.getContext().getString(R.string.cop_filter_tv_favorites);
                            newitem.listType = "TV";
                            newitem.medium = "TV";
                        }

                        StringBuilder ida = new StringBuilder("ID: ");
                        ida.append(id);
                        ida.append(", version ");
                        ida.append(version);

                        clist.add(newitem);

                    }
                }
            } catch (JSONException jex) {
                StringBuilder error = new StringBuilder("Error parsing JSON: ");
                error.append(jex.getMessage());
                ret = -1;
                // The break leaves the key loop, so later keys are not parsed either.
                break;
            }
        }
        return ret;
    }

    @Override
    protected final void handleResponse() {
        List channellist;
        if (responseInfo.received) {
            // A received response without a parsed body triggers no callback at all.
            if (responseInfo.json != null) {
                channellist = new ArrayList();
                int ret = parseChannelDb(responseInfo.json, channellist);
                if (ret < 0) {
                    callback.onClearItems();
                } else {
                    callback.onListUpdate(channellist);
                }
            }
        } else {
            StringBuilder channellist1 = new StringBuilder("Response from TV: ");
            channellist1.append(responseInfo.httpCode);
            // Any failed request clears the listener's items; the HTTP code is not passed on.
            callback.onClearItems();
        }
    }
}
