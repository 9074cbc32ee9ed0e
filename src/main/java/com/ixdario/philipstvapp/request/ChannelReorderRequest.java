/*
 * Sends a new channel order for one favorite list to the TV as a PUT. The constructor fixes the
 * target path from the list id. onList, called with the channels in order, wraps them as
 * {"channels": [...]} and submits. handleResponse calls onDone only when no response was received.
 */
package com.ixdario.philipstvapp.request;

import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DoneCallback;
import com.ixdario.philipstvapp.tvdata.ListCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class ChannelReorderRequest extends BaseRequest implements ListCallback {
	
	private static final String logTag = ChannelReorderRequest.class.getSimpleName();

	private final DoneCallback callback;
	
    public ChannelReorderRequest(AppDevice pContext, String listId, DoneCallback pCallback) {
        super(pContext);
        this.callback = pCallback;
        
        // For example, apiVersion 6 and listId "1" give "/6/channeldb/tv/favoriteLists/1".
        this.path = "/" + pContext.dbDevice.apiVersion + "/channeldb/tv/favoriteLists/" + listId;
        
        if (this.callback == null)
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
    }

    @Override
    public final void onList(AbstractList list) {

        try {

            JSONArray chList=new JSONArray();
            int count = list.size();
            for(int i=0;i< count;i++){
                // Elements are put as given, keeping the list's order.
                chList.put(list.get(i));
            }

            JSONObject jo = new JSONObject();
            jo.put("channels", chList);
            new StringBuilder("TvChannelReorder : jsonArray").append(jo);
            
            this.requestInfo.method = HttpMethod.PUT;
			this.requestInfo.sendResponse = true;
			this.requestInfo.body = jo;
			
			submitRequest();

        } catch (JSONException je) {
        	// If building the JSON fails, nothing is sent and the callback is not called.
        	new StringBuilder("setAsync ChannelReorder Update failed").append(je.getMessage());
        }
    }

    @Override
    protected final void handleResponse() {
        if (!responseInfo.received) {
        	this.callback.onDone();
        }
    }
}
