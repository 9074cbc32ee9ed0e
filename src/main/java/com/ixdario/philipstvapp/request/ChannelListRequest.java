/*
 * Reads the TV's channel lists from the fixed "/1/channellistsEx" endpoint and maps them to
 * ChannelDbItem entries. The response is an object keyed by fingerprint; each value must hold
 * name, source and NetTVid. Only the NetTVid codes AC0, AC1, AS0 and AS1 are mapped, to the fixed
 * ids alltv, favtv, allsat and favsat, and any other code is skipped. handleResponse reports the
 * result through onListUpdate or onClearItems.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web request to get allchannels and favourite channels
 */

public class ChannelListRequest extends BaseRequest {
    private final static String TAG = ChannelListRequest.class.getSimpleName();
    private final ListUpdateListener callback;

    public ChannelListRequest(final AppDevice tvd, final ListUpdateListener cb) {
        super(tvd);
        // The path is fixed at version 1 and does not use the device's apiVersion, unlike the
        // other channel requests.
        path = "/1/channellistsEx";

        callback = cb;

        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    /**
     * Returns -1 for a null object, and otherwise 0 unless a JSONException occurs. In that case it
     * stops with -1, and items already added remain in clist for handleResponse to discard.
     */
    private static int parseChannelList(JSONObject jobj, List clist) {
        String NetTVid;
        String name;
        String source;
        ChannelDbItem newitem = null;
        int ret = -1;
        int labelid = 0;
        String medium = null;
        String type = null;
        if (jobj != null) {
            Iterator iter = jobj.keys();
            ret = 0;
            while (iter.hasNext()) {
                try {
                    String jsonKey = iter.next().toString();
                    // The reads of name, source and NetTVid come before the code check, so even an
                    // entry with an unmapped code fails the whole parse when one of them is
                    // missing.
                    JSONObject jsonObj = jobj.getJSONObject(jsonKey);
                    name = jsonObj.getString("name");
                    source = jsonObj.getString("source");
                    NetTVid = jsonObj.getString("NetTVid");
                    StringBuilder item = new StringBuilder(" Name :");
                    item.append(name);
                    item.append(", source:");
                    item.append(source);
                    item.append(" Net TV id:");
                    item.append(NetTVid);
                    item.append(" FingerPrint :");
                    item.append(jsonKey);
                    // Example: NetTVid "AS1" gives id "favsat", a favourite whose parent is
                    // "allsat", with satellite type and medium and the satellite favourites label.
                    if (NetTVid.equals("AC0")) {
                        labelid = R.string.cop_filter_tv_channels;
                        type = "TV";
                        medium = "TV";
                        // The version is the current time in milliseconds as text, so it differs
                        // on every parse.
                        newitem = new ChannelDbItem("alltv", String.valueOf(System.currentTimeMillis()), false, null);
                    } else if (NetTVid.equals("AC1")) {
                        labelid = R.string.cop_filter_tv_favorites;
                        type = "TV";
                        medium = "TV";
                        newitem = new ChannelDbItem("favtv", String.valueOf(System.currentTimeMillis()), true, "alltv");
                    } else if (NetTVid.equals("AS0")) {
                        labelid = R.string.cop_filter_satellite_channels;
                        type = "Satellite";
                        medium = "Satellite";
                        newitem = new ChannelDbItem("allsat", String.valueOf(System.currentTimeMillis()), false, null);
                    } else if (NetTVid.equals("AS1")) {
                        labelid = R.string.cop_filter_satellite_favorites;
                        type = "Satellite";
                        medium = "Satellite";
                        newitem = new ChannelDbItem("favsat", String.valueOf(System.currentTimeMillis()), true, "allsat");
                    } else {
                        medium = null;
                        type = null;
                        labelid = 0;
                        // The continue skips the add, so an unmapped entry never re-adds the item
                        // from a previous iteration.
                        continue;
                    }
                    newitem.network = DeviceUtils.getContext().getString(labelid);
                    newitem.listType = type;
                    newitem.medium = medium;
                    clist.add(newitem);
                    ret = 0;
                } catch (JSONException jex) {
                    StringBuilder error = new StringBuilder("Error parsing JSON: ");
                    error.append(jex.getMessage());
                    ret = -1;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    protected final void handleResponse() {
        List channellist;
        if (responseInfo.received) {
            // A received response without a parsed body triggers no callback.
            if (responseInfo.json != null) {
                channellist = new ArrayList();
                int ret = parseChannelList(responseInfo.json, channellist);
                if (ret < 0) {
                    callback.onClearItems();
                } else {
                    callback.onListUpdate(channellist);
                }
            }
        } else {
            StringBuilder channellist1 = new StringBuilder("Response from TV: ");
            channellist1.append(responseInfo.httpCode);
            callback.onClearItems();
        }
    }
}
