/*
 * Sets the TV's EPG source to "ip" with a POST in onEnter, or reads the current source with a GET
 * in onExit. The enabled flag records which of the two was sent last, and handleResponse relies on
 * it. A received reply to the POST gives onMessage(null), while one to the GET gives onMessage
 * with the "epgsource" value. Failed requests call no callback.
 */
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
		path = "/" + connection.dbDevice.apiVersion + "/system/epgsource";
		if (callback == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}
	
	@Override
	public void onEnter() {
		requestInfo.method = HttpMethod.POST;
		requestInfo.sendResponse = true;
		requestInfo.body = new JSONObject();
		// The flag is set before submitting so the reply is read as a POST result; a later onExit
		// flips it back to false.
		enabled = true;
		try {
			requestInfo.body.put("epgsource", "ip");
			submitRequest();
		} catch (JSONException e) {
			Log.d(TAG, "setAsync epgsource failed: " + e.getMessage());
		}
	}
	
	@Override
	public void onExit() {
		requestInfo.method = HttpMethod.GET;
		requestInfo.sendResponse = true;
		enabled = false;
		requestInfo.body = null;
		submitRequest();
	}
	
	@Override
	protected void handleResponse() {
		if (responseInfo.received) {
			if (enabled) {
				// The POST reply body is not inspected; receipt alone counts as success.
				callback.onMessage(null);
			} else {
			if (responseInfo.json != null) {
				try {
						Log.d(TAG, "sendResponse() called,JSON Response:" + responseInfo.json);
						// A reply without "epgsource" throws JSONException, which is logged, and
						// the callback is not called.
						final String src = responseInfo.json.getString("epgsource");
					callback.onMessage(src);
				} catch (JSONException e) {
						Log.d(TAG, "Error:" + e.getMessage());
					}
				}
			}
		}
	}
}
