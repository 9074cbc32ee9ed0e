/*
 * Posts new values for a fixed list of settings nodes to a TV's update endpoint. When sendUpdate()
 * runs, LogTags turns the list given to the constructor into a values array. A received reply is
 * reported to the callback as onIndexChanged(-1).
 */
package com.ixdario.philipstvapp.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.CodeCallback;
import com.ixdario.philipstvapp.tvdata.SettingsUpdater;
import com.ixdario.philipstvapp.utils.HttpMethod;
import com.ixdario.philipstvapp.utils.LogTags;

public class SettingsUpdateRequest extends BaseRequest implements SettingsUpdater{

    private static final String TAG = SettingsUpdateRequest.class.getSimpleName();
	private CodeCallback callback;
    private List nodes;
	
    public SettingsUpdateRequest(AppDevice tv, CodeCallback callback, List list) {
        super(tv);
        this.callback = callback;
        nodes = list;
        path = "/" + tv.dbDevice.apiVersion + "/menuitems/settings/update";
    }

    public final void sendUpdate() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
			JSONArray valuesArray = LogTags.toValuesArray(nodes);
            requestInfo.body.put("values", valuesArray);
            new StringBuilder("sending updateRequest: ").append(requestInfo.body.toString());
            submitRequest();
		} catch (JSONException e) {
		}
	}

    @Override
    protected final void handleResponse() {
        // Only a received reply triggers the callback; failures produce no callback.
        if (responseInfo.received) {
			callback.onIndexChanged(-1);
		}
		return;
	}
}
