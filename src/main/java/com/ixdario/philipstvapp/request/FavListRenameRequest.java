package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ResetCallback;
import com.ixdario.philipstvapp.tvdata.ValueCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FavListRenameRequest.<br/>
 * Request to rename a favourite channel list on TV.
 */

public class FavListRenameRequest extends BaseRequest implements ValueCallback {
	
	/** The Constant TAG. */
	private static final String TAG = FavListRenameRequest.class.getSimpleName();
	
	/** The callback. */
	private final ResetCallback callback;
	
	/**
	 * Instantiates a new fav list rename request.
	 *
	 * @param connection the connection
	 * @param app_id the app_id
	 * @param listener the listener
	 */
	public FavListRenameRequest(AppDevice connection, String app_id, ResetCallback listener) {
		super(connection);
		this.callback = listener;
		// app_id is appended to the path exactly as given, so it must already be usable as a path
		// segment.
		path = "/" + connection.dbDevice.apiVersion + "/channeldb/tv/modifyfavourite/" + app_id;
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}
	
	@Override
	public void onValue(String value) {
		// If building the body fails, nothing is submitted and the callback is never called.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("name", value);
			Log.d(TAG, "TvChannelFavListName : jsonObj" + jsonObj);
			this.requestInfo.method = HttpMethod.POST;
			// The rename needs no reply body. handleResponse looks only at whether the exchange
			// was received.
			this.requestInfo.sendResponse = false;
			this.requestInfo.body = jsonObj;
			submitRequest();
		} catch (JSONException e) {
			Log.d(TAG, "setAsync ChannelFavListRename failed" + e.getMessage());
		}
	}
	
	/**
	 * Success produces no callback, and only a failed exchange calls onReset.
	 */
	@Override
	protected void handleResponse() {
		if (!responseInfo.received) { // as the other favourite requests: the callback reports a failure
			callback.onReset();
		}
	}
	
}
