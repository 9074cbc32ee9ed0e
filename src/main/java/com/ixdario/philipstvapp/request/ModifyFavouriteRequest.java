/*
 * Sends all additions to and removals from one favourite channel list to the TV in a single POST.
 * onLists builds a body of the form {"add":{"channels":[...]},"remove":{"channels":[...]}},
 * keeping the order of the two lists, and submits it. handleResponse calls onEvent only when no
 * response was received; a successful response produces no callback.
 */
package com.ixdario.philipstvapp.request;

import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.PairListCallback;
import com.ixdario.philipstvapp.tvdata.VoidCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Modify favourite webrequest.
 */

public class ModifyFavouriteRequest extends BaseRequest implements PairListCallback {
    private final static String TAG = ModifyFavouriteRequest.class.getSimpleName();
    private final VoidCallback callback;

    public ModifyFavouriteRequest(final AppDevice tvd, final String channelListId, VoidCallback cb) {
        super(tvd);
        callback = cb;
        // The list id is appended to the path, so "favtv" with apiVersion 6 gives
        // "/6/channeldb/tv/modifyfavourite/favtv".
        path = "/" + tvd.dbDevice.apiVersion + "/channeldb/tv/modifyfavourite/" + channelListId;

        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public final void onLists(AbstractList addedlist, AbstractList removedlist) {
        try {
            JSONArray jsonAry = new JSONArray();
            JSONObject addchlist = new JSONObject();

            for (int i = 0; i < addedlist.size(); i++) {
                jsonAry.put(addedlist.get(i));
            }
            addchlist.put("channels", jsonAry);

            JSONObject removechlist = new JSONObject();
            JSONArray removeAry = new JSONArray();
            for (int i = 0; i < removedlist.size(); i++) {
                removeAry.put(removedlist.get(i));
            }
            removechlist.put("channels", removeAry);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("add", addchlist);
            jsonObj.put("remove", removechlist);
            StringBuilder jsonObj1 = new StringBuilder("jsonObj ");
            jsonObj1.append(jsonObj);

            requestInfo.method = HttpMethod.POST;
            requestInfo.sendResponse = true;
            requestInfo.body = jsonObj;
            // Reached only when every put succeeded; after a JSONException nothing is sent and the
            // callback is not called.
            submitRequest();
        } catch (JSONException ex) {
            StringBuilder erroriput = new StringBuilder("setAsync ChannelFavourite List Update failed");
            erroriput.append(ex.getMessage());
        }
    }

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
            callback.onEvent();
        }
    }
}
