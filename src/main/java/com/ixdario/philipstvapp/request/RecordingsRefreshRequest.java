/*
 * Asks the TV to refresh its recordings by posting an empty JSON object to the versioned
 * /recordings/refresh path, with a response requested. The constructor requires a callback, and
 * handleResponse returns without calling it whether or not a reply arrived.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.RecordingsRefreshApi;
import com.ixdario.philipstvapp.tvdata.RecordingsRefreshCallback;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

public class RecordingsRefreshRequest extends BaseRequest implements RecordingsRefreshApi {

    private static final String TAG = RecordingsRefreshRequest.class.getSimpleName();

    private final RecordingsRefreshCallback callback;

    private boolean refreshing;

    public RecordingsRefreshRequest(AppDevice myaeDevice, RecordingsRefreshCallback mainThreadIndexCallback) {
        super(myaeDevice);

        path = "/" + myaeDevice.dbDevice.apiVersion + "/recordings/refresh";
        callback = mainThreadIndexCallback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public final void refresh() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = true;
        // An empty object is used as the body, so the POST carries {}.
        requestInfo.body = new JSONObject();
        refreshing = true;
        submitRequest();
    }

    @Override
    protected final void handleResponse() {
        if (responseInfo.received) {
            if (callback != null) {
                return;
            }
        } else {
            if (callback != null) {
                return;
            }
        }
    }
}
