/*
 * Gets or sets the current channel: onBegin sends a GET, and onBeginWith sends a POST with the
 * channel id and allowlockedchannel set to true. On a received GET reply, the "id" is looked up
 * through the device's TvDataManager. A CurrentChannelReceiver holding this request then passes
 * the list type, its label and the channel to callback.onDetail. Failed or unparseable replies
 * call onPrepare. Without a TvDataManager the response is dropped and no callback runs.
 */
package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.BeginListener;
import com.ixdario.philipstvapp.tvdata.DetailListener;
import com.ixdario.philipstvapp.tvdata.NodeCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CurrentChannelRequest.<br/>
 * Request to get or set the current channel on TV.
 */
public class CurrentChannelRequest extends BaseRequest implements BeginListener {
	
	/** The Constant TAG. */
	static final String TAG = CurrentChannelRequest.class.getSimpleName();
	
	/** The callback. */
	final DetailListener callback;

    /**
	 * Instantiates a new current channel request.
	 *
	 * @param connection the connection
	 * @param listener the listener
	 */
	public CurrentChannelRequest(AppDevice connection, DetailListener listener) {
		super(connection);
		this.callback = listener;
		// The path is fixed at API version 1, unlike the requests that build it from
		// dbDevice.apiVersion.
		this.path = "/1/channels/current";
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	@Override
    public void onBegin() {
	    this.requestInfo.method = HttpMethod.GET;
	    this.requestInfo.sendResponse = true;
	    this.requestInfo.body = null;
	    submitRequest();
    }

	
	@Override
	public void onBeginWith(String listId, Channel2 channel) {
	    Log.d(TAG, "TV channel sent is :" + channel.getChannelId() + " ,channelListId:" + listId);
	    
	    this.requestInfo.method = HttpMethod.POST;
	    // No response is asked for the POST, so channel switches normally produce no callback.
	    this.requestInfo.sendResponse = false;
	    this.requestInfo.body = new JSONObject();
	    try {
	    	this.requestInfo.body.put("id", channel.getChannelId());
	    	this.requestInfo.body.put("allowlockedchannel", true);
	    	submitRequest();
	    	Log.d(TAG,"getRequest().getJson():" + this.requestInfo.body);
	    } catch (final JSONException e) {
	    	Log.d(TAG, "setAsync volume failed: " + e.getMessage());
	    }
    }

	@Override
    protected void handleResponse() {

		// The data manager is fetched per response; a null result skips all handling, including
		// failure reporting.
		final TvDataManager db = (TvDataManager) this.device.getCapability(ServiceType.TV_DATA_MANAGER);
		
	    if (db != null) {
	    	try {
	    		String id;
	    		if (responseInfo.received) {
	    			if (responseInfo.json != null) {
	    				id = responseInfo.json.getString("id");

	    				// The receiver keeps this request to reach its callback. The id passed as
	    				// fingerprint is used only in its log line.
	    				final NodeCallback callback = new CurrentChannelReceiver(this, db, id);
	    				db.findChannelCallback(id, callback);
	    			}
	    		} else {
	    			// This is the field callback; the NodeCallback named callback above is local
	    			// to the received branch.
	    			callback.onPrepare();
	    		}
	    	} catch (final JSONException e) {
	    		Log.d(TAG, "JSONException: " + e.getMessage());
	    		callback.onPrepare();
	    	}
	    }
    }
}
