/*
 * Asks a TV for the current values of a list of settings nodes and merges them into a map supplied
 * by the caller. onListMap() stores the map, posts the node ids as {"nodes":[{"nodeid":...},...]}
 * and submits the request. handleResponse() parses the returned values array into that map through
 * LogTags, then either hands the map to the listener or reports onEmpty.
 */
package com.ixdario.philipstvapp.request;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ListMapCallback;
import com.ixdario.philipstvapp.tvdata.MapListener;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.LogTags;

public class SettingsCurrentRequest extends BaseRequest implements ListMapCallback{

	private static final String TAG = SettingsCurrentRequest.class.getSimpleName();
	private Map nodeMap;
	private final MapListener callback;

	public SettingsCurrentRequest(AppDevice tv, MapListener callback) {
		super(tv);
		path = "/" + tv.dbDevice.apiVersion + "/menuitems/settings/current";
		this.callback = callback;
		if (this.callback == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	public final void onListMap(List list, Map map) {
		requestInfo.method = HttpMethod.POST;
		requestInfo.sendResponse = true;
		requestInfo.body = new JSONObject();
		// The map is kept so the response handler can fill it. It is stored even when list is
		// null, and in that case nothing is sent.
		nodeMap = map;
		if (list != null) {
			JSONArray nodesArray = new JSONArray();
			int j = 0;
			try {
				for(; j < list.size(); j++) {
					JSONObject nodeObject = new JSONObject();
					nodeObject.put("nodeid", list.get(j));
					nodesArray.put(nodeObject);
				}
				JSONObject nodesBody = new JSONObject();
				nodesBody.put("nodes", nodesArray);
				// The body finally sent is nodesBody, which holds the same nodes array.
				requestInfo.body.put("nodes", nodesArray);
				requestInfo.body = nodesBody;
				requestInfo.body.toString();
				submitRequest();
			}catch (JSONException e) {
				new StringBuilder("JSONException:").append(e.getMessage());
			}
		}
	}

	@Override
	protected final void handleResponse() {
		if (requestInfo.method == HttpMethod.POST) {
			if (responseInfo.received) {
				if (responseInfo.json != null) {
					new StringBuilder("response : ").append(responseInfo.json);
					JSONObject response = responseInfo.json;
					// A values array that exists but is empty triggers no callback, while a
					// missing array gives onEmpty; a received reply with null json is also silent.
					JSONArray valuesArray = response.optJSONArray("values");
					if(valuesArray != null) {
						if(valuesArray.length() > 0) {
							nodeMap = LogTags.parseCurrentValues(valuesArray, nodeMap);
							if(callback != null)
								callback.onMapChanged(nodeMap);
						}
					}else if(callback != null) {
						callback.onEmpty();
					}
				}
			} else if(callback != null) {
				callback.onEmpty();
			}
		}
		return;
	}
}
