/*
 * Posts a launch-details message to a TV's companion launcher endpoint and passes either the JSON
 * reply or an empty notice to a listener. Either constructor takes the address, port, certificate
 * and hostname from a device record and stores the local device id along with the caller's message
 * id. send() then sets POST, builds the two-field body and calls run(). The overridden getters
 * hand those stored values to the base request, and handleResponse() picks one of the listener's
 * two callbacks.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.JsonResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class CompanionLaunchRequest extends BaseRequest {

	private static final String TAG = CompanionLaunchRequest.class.getSimpleName();
	private final TvDevice device3;
	private final String ip;
	private final JsonResponseListener callback;
	private final String port;
	private final String certificate;
	private final String host;

	private String deviceId = null;
	private String messageId = null;

	public CompanionLaunchRequest(TvDevice tvDevice, String messageId,
								  JsonResponseListener callback) {
		this.callback = callback;
		this.path = "/" + tvDevice.apiVersion + "/companionlauncher/launch_request_details";
		device3 = tvDevice;
		ip = tvDevice.ipAddress;
		port = tvDevice.port;
		deviceId = AppUtils.getDeviceId();
		this.messageId = messageId;
		// Integer.parseInt throws NumberFormatException when the port is null or not numeric, so
		// such a record fails here during construction. Port 1926 gets a fixed certificate file
		// name and hostname, and any other port leaves both null.
		if (Integer.parseInt(port) == 1926) {
			certificate = "xtv_ca.crt";
			host = "tvhost.example";
		} else {
			certificate = null;
			host = null;
		}
	}

	/**
	 * Unlike the first constructor, this one passes the device to the base class and copies the
	 * certificate and hostname straight from the stored record instead of deriving them from the
	 * port.
	 */
	public CompanionLaunchRequest(AppDevice tvDevice, String messageId, JsonResponseListener callback) {
		super(tvDevice);

		this.callback = callback;
		this.path = "/" + tvDevice.dbDevice.apiVersion + "/companionlauncher/launch_request_details";
		device3 = tvDevice.dbDevice;
		ip = tvDevice.dbDevice.ipAddress;
		port = tvDevice.dbDevice.port;
		certificate = tvDevice.dbDevice.certificate;
		host = tvDevice.dbDevice.hostname;

		deviceId = AppUtils.getDeviceId();
		this.messageId = messageId;

	}

	@Override
	protected final TvDevice getDbDevice() {
		// Falls back to the base class only when the stored record is null.
		return device3 != null ? device3 : super.getDbDevice();
	}

	@Override
	public final String getCertificate() {
		return certificate;
	}

	@Override
	public final String getHostname() {
		return host;
	}

	@Override
	public final boolean submitRequest() {
		return true;
	}

	/**
	 * Builds {"device_id": ..., "msg_id": ...}; JSONObject.put drops a key whose value is a Java
	 * null.
	 */
	private JSONObject buildBody() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("device_id", deviceId);
			json.put("msg_id", messageId);
		} catch (JSONException e) {
			new StringBuilder("JSONException : ").append(e.getMessage());
		}
		return json;
	}

	@Override
	protected final String getHost() {
		return ip;
	}

	@Override
	protected final String getPort() {
		return port;
	}

	@Override
	protected final void handleResponse() {
		// A received reply goes to onJsonResponse even when its json is null, and anything else
		// goes to onEmpty; both are skipped when no listener was given.
		if (responseInfo.received) {
			if (callback != null) {
				callback.onJsonResponse(responseInfo.json);
			}
			return;
		} else if (callback != null) {
			callback.onEmpty();
		}
	}

    /**
     * The method and body must be set before run() so the base request sees them; sendResponse is
     * left as it is.
     */
    public final void send() {
        requestInfo.method = HttpMethod.POST;
		requestInfo.body = buildBody();
		run();
	}

	@Override
	public String toString() {
		return "CompanionScreenLaunchRequest{" +
				"mDeviceID='" + deviceId + '\'' +
				", mMessageID='" + messageId + '\'' +
				'}';
	}
}
