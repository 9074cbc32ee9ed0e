/*
 * Fetches the TV's settings menu structure with a GET and passes the parsed node map and the new
 * etag to a required callback. onPoll() sets up the request and submits it. handleResponse()
 * ignores 304 replies and parses any other JSON body through LogTags. It keeps the reply's etag as
 * the stored version and reports a missing body as onIndexChanged(-1).
 */
package com.ixdario.philipstvapp.request;

import java.util.Map;

import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.MapFlagCallback;
import com.ixdario.philipstvapp.tvdata.PollCallback;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.LogTags;

public class SettingsStructureRequest extends BaseRequest implements PollCallback {

	private static final String TAG = SettingsStructureRequest.class.getSimpleName();
	private Map idToNodesMap;
	private final MapFlagCallback callback;
	private String version;

	public SettingsStructureRequest(AppDevice tv, MapFlagCallback callback, String etag) {
		super(tv);
		this.path = "/" + tv.dbDevice.apiVersion + "/menuitems/settings/structure";
		this.callback = callback;
		version = etag;
		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	public final void onPoll() {
		requestInfo.method = HttpMethod.GET;
		requestInfo.sendResponse = true;
		requestInfo.version = version;
		requestInfo.version = null;
		requestInfo.body = null;
		submitRequest();
		new StringBuilder("getAsync()==> sent version: ").append(version).append(", ip: ")
				.append(device.getActiveIp()).append(", friendlyname: ").append(device.getFriendlyName());
	}

	@Override
	protected final void handleResponse() {
		if (requestInfo.method == HttpMethod.GET) {
			JSONObject response = responseInfo.json;
			// 304: the structure has not changed
			if (responseInfo.httpCode != 304) {
				// Any reply that is not a 304 lands here, failures included; without a JSON body
				// it becomes onIndexChanged(-1).
				if (response != null) {
					idToNodesMap = LogTags.parseStructure(response);
					version = responseInfo.etag;
					// A null map from parsing is still passed to onMapResult, with the flag set to
					// true.
					if (idToNodesMap != null) {
						new StringBuilder("sendResponse()==> idToNodesMap: ").append(idToNodesMap.size()).append(" ,etag: ").append(version);
					}
					if (callback != null) {
						callback.onMapResult(idToNodesMap, true, version);
					}
				} else {
					callback.onIndexChanged(-1);
				}
			}
		}
		return;
	}
}
