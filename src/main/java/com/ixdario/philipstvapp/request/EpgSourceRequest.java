package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.EnterExitListener;
import com.ixdario.philipstvapp.tvdata.MessageCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class EpgSourceRequest.<br/>
 * Request to set or get the current EpgSource.
 */

public class EpgSourceRequest extends BaseRequest implements EnterExitListener {
	
	/** The Constant TAG. */
	private static final String TAG = EpgSourceRequest.class.getSimpleName();
	
	/** true -> set EpgSource to IP. */
	private boolean enabled;
	
	/** The callback. */
	private final MessageCallback callback;
	
	/**
	 * Instantiates a new epg source request.
	 *
	 * @param connection the connection
	 * @param listener the listener
	 */
	public EpgSourceRequest(AppDevice connection, final MessageCallback listener) {
		super(connection);
		callback = listener;
		path = "/" + connection.serverInfo.apiVersion + "/system/epgsource";
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}
	
	@Override
	public void onEnter() {
		request.method = HttpMethod.POST;
		request.expectsJson = true;
		request.body = new JSONObject();
		enabled = true;
		try {
			request.body.put("epgsource", "ip");
			submitRequest();
		} catch (JSONException e) {
			Log.d(TAG, "setAsync epgsource failed: " + e.getMessage());
		}
	}
	
	@Override
	public void onExit() {
		request.method = HttpMethod.GET;
		request.expectsJson = true;
		enabled = false;
		request.body = null;
		submitRequest();
	}
	
	@Override
	protected void handleResponse() {
		if (response.success) {
			if (enabled) {
				callback.onMessage(null);
			} else {
			if (response.json != null) {
				try {
						Log.d(TAG, "sendResponse() called,JSON Response:" + response.json);
						final String src = response.json.getString("epgsource");
					callback.onMessage(src);
				} catch (JSONException e) {
						Log.d(TAG, "Error:" + e.getMessage());
					}
				}
			}
		}
	}
}
