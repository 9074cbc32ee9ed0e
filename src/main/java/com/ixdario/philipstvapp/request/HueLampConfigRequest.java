/*
 * Reads and writes the lamp configuration a TV stores for one bridge, addressed by the bridge MAC
 * in the request path. postConfig() turns a stored username, the bridge, its IP, the immersion
 * level and the lamp entries into a POST body and submits it. handleResponse() branches on the
 * request method. A GET reply is parsed back into LampInfo objects for onConfigLoaded, while any
 * other method only signals onOpen or onClose. The same callback serves both directions, and the
 * constructor rejects null.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.ambilighthue.LampInfo;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.HueLampConfigApi;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public class HueLampConfigRequest extends BaseRequest implements HueLampConfigApi {

	private static final String TAG = HueLampConfigRequest.class.getSimpleName();

	private final HueConfigCallback callback;

	public HueLampConfigRequest(AppDevice tv, String hueMac, HueConfigCallback callback) {
		super(tv);
		this.callback = callback;
		path = "/" + tv.dbDevice.apiVersion + "/HueLamp/Config/" + hueMac;
		new StringBuilder("TvHueLampConfig()==> ").append(path);
		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	/**
	 * lampList must not be null, because its size is read for the log text before the null check
	 * further down.
	 */
	public final void postConfig(String hueMac, String hueIp, int immersion, List lampList) {
		new StringBuilder("setAsync()==> Bridge ID: ").append(hueMac).append(", immersion: ").append(immersion)
				.append(", lamps:")
				.append(lampList.size());
		requestInfo.method = HttpMethod.POST;
		requestInfo.sendResponse = true;
		try {
			String key = Preferences.getString(SettingKey.STORE_STRING_HUE_LAST_CONNECTED_USERNAME);
			JSONObject hueBridge = new JSONObject();
			hueBridge.put("UserName_Encrypted", key);
			hueBridge.put("Bridge", hueMac);
			hueBridge.put("IP", hueIp);
			hueBridge.put("Immersion", immersion);
			JSONArray jsonLamps = new JSONArray();
			if (lampList != null) {
				for (int i = 0; i < lampList.size(); i++) {
					JSONObject lampObject = new JSONObject();
					// Each element is cast to LampInfo, so the list may hold only LampInfo
					// objects. Angle, Distance and Brightness come from bridgeName, description
					// and priority, matching the parse in handleResponse.
					LampInfo lamp = (LampInfo) lampList.get(i);
					lampObject.put("ID", lamp.identifier);
					lampObject.put("Angle", lamp.bridgeName);
					lampObject.put("Distance", lamp.description);
					lampObject.put("Brightness", lamp.priority);
					jsonLamps.put(lampObject);
				}
			}
			hueBridge.put("Lamps", jsonLamps);
			new StringBuilder("setAsync()==> Total Json: ").append(hueBridge.toString());
			requestInfo.body = hueBridge;
		} catch (Exception e) {
			new StringBuilder("Tv Hue Config Post Failed ").append(e.getMessage());
		}
		submitRequest();
	}

	@Override
	protected final void handleResponse() {
		JSONObject jsonresponse;
		// For GET, a missing, null or malformed reply ends in onClose; only a fully parsed reply
		// reaches onConfigLoaded and returns early.
		if (requestInfo.method == HttpMethod.GET) {
			if (responseInfo.received) {
				jsonresponse = responseInfo.json;
				if (jsonresponse != null) {
					try {
						new StringBuilder("Response: ").append(jsonresponse.toString());
						String hueMac = jsonresponse.getString("Bridge");
						int configImmersion = jsonresponse.getInt("Immersion");
						JSONArray jsonLamp = jsonresponse.getJSONArray("Lamps");
						List lampsList = new ArrayList();
						// A Lamps array of two objects gives two LampInfo entries in the same
						// order; one missing key throws JSONException, and all of them are
						// dropped.
						for (int i = 0; i < jsonLamp.length(); i++) {
							LampInfo lampInfo = new LampInfo();
							JSONObject lampObject = jsonLamp.getJSONObject(i);
							lampInfo.identifier = lampObject.getString("ID");
							lampInfo.bridgeName = lampObject.getString("Angle");
							lampInfo.description = lampObject.getString("Distance");
							lampInfo.priority = lampObject.getInt("Brightness");
							lampsList.add(lampInfo);
						}
						callback.onConfigLoaded(hueMac, configImmersion, lampsList);
						return;
					} catch (JSONException e) {
						new StringBuilder("TV ambilight Hue failed to get data: ").append(e.getMessage());
					}
				}
				callback.onClose();
			} else {
				callback.onClose();
			}
		} else if (responseInfo.received) {
			if (callback != null) {
				callback.onOpen();
			}
		} else if (callback != null) {
			callback.onClose();
		}
	}
}
