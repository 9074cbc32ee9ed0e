package com.ixdario.philipstvapp.request;

import android.util.Log;

import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.json.JSONException;

/**
 * The Class HueLampIdentifierRequest.<br/>
 * Request to get HUE lamp identifier from TV.
 */
public class HueLampIdentifierRequest extends BaseRequest {
	
	/** The Constant TAG. */
	private static final String TAG = HueLampIdentifierRequest.class.getSimpleName();
	
	/** The callback. */
	private HueCredentialsCallback callback = null;
	
	/**
	 * Instantiates a new hue lamp identifier request.
	 *
	 * @param dev the device
	 * @param listener the listener
	 */
	public HueLampIdentifierRequest(AppDevice dev, HueCredentialsCallback listener) {
		super(dev);
		this.path = "/" + dev.dbDevice.apiVersion + "/HueLamp/Identifier"; 
		// The listener may be null here, so every use below is guarded.
		callback = listener;
	}
	
	
	@Override
	protected void handleResponse() {
		if (responseInfo.received && responseInfo.json != null) {
			String userName, pwd;
			try {
				// Both keys must be present. A missing one falls through to onClose, and the
				// values are passed on as received.
				userName = responseInfo.json.getString("UserName_Encrypted");
				pwd = responseInfo.json.getString("Password_Encrypted");
				
				Log.d(TAG, "Hue credentials received");
				if (callback != null) {
					callback.onCredentials(userName, pwd);
				}
				// Returning here keeps onClose from firing after the credentials were delivered.
				return;
			} catch (JSONException e) {
				Log.d(TAG, "Error parsing JSON: " + e.getMessage());
			}
		}
		if (callback != null) {
			callback.onClose();
		}

		
	}

}
