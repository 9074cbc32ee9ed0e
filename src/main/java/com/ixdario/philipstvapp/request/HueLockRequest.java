/*
 * Posts an enable flag and an optional token to the TV's lamp lock endpoint and reports the result
 * through a required callback. setLock() builds the body and submits it. handleResponse() extracts
 * any returned token and chooses between success and error.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class HueLockRequest extends BaseRequest {

	private static final String TAG = HueLockRequest.class.getSimpleName();

	private final HueLockCallback callback;

	public HueLockRequest(AppDevice tv, HueLockCallback callback) {
		super(tv);

		this.path = "/" + tv.dbDevice.apiVersion + "/HueLamp/Lock";
		this.callback = callback;

		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	public final void setLock(boolean enable, String hue_lock_token) {
		requestInfo.method = HttpMethod.POST;
		requestInfo.sendResponse = true;
		try {
			JSONObject json = new JSONObject();
			json.put("enable", enable);
			// A null token is sent as an explicit JSON null, because JSONObject.put would drop the
			// key for a Java null.
			json.put("Token", hue_lock_token == null ? JSONObject.NULL : hue_lock_token);
			requestInfo.body = json;
			new StringBuilder("setAsync()==> Lock :").append(requestInfo.body.toString());
		} catch (Exception e) {
			new StringBuilder("JSONException: ").append(e.getMessage());
		}
		submitRequest();
	}

	@Override
	protected final void handleResponse() {
		String token = null;
		if(responseInfo.received) {
			new StringBuilder("TV Hue Lock success:").append(responseInfo.json);
			try {
				// A null or empty-object reply still counts as success with a null token. A reply
				// without Token also gives null, since its JSONException is caught.
				if (responseInfo.json != null && !responseInfo.json.toString().equals("{}")) {
					token = responseInfo.json.getString("Token");
				}
			}catch (JSONException e) {
				new StringBuilder("Error while parsing JSON: ").append(e.getMessage());
			}
			callback.onLockSuccess(token);
		} else {
			new StringBuilder("TV Hue Lock failed code:").append(responseInfo.httpCode);
			callback.onLockError(responseInfo.httpCode);
		}
	} 
}
