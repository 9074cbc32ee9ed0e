/*
 * Asks the TV whether a proposed recording conflicts and forwards the result to a
 * DefaultResponseListener. A 304 goes to onRedirect with the etag, any other received code goes to
 * onResponse with the code only, and a failure goes to onDownloadError with the code and error
 * text.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.json.JSONObject;

public final class ConflictCheckRequest extends BaseRequest {
    private final DefaultResponseListener callback;
    /**
     * Only stored here; the caller must copy it into requestInfo.body, since submitRequest rejects
     * a POST with no body.
     */
    final JSONObject body;

    public ConflictCheckRequest(AppDevice appDevice, JSONObject jsonObject, DefaultResponseListener
            defaultResponseListener) {
        super(appDevice);
        this.body = jsonObject;
        this.callback = defaultResponseListener;
        this.path = "/" + appDevice.dbDevice.apiVersion + "/recordings/conflictcheck";
    }

    @Override
    public final void handleResponse() {
        if (responseInfo.received) {
            if (responseInfo.httpCode == 304) {
                if (callback != null) {
                    callback.onRedirect(responseInfo.etag, null);
                }
            } else {
                if (callback != null) {
                    callback.onResponse(responseInfo.httpCode, null, null, null);
                }
            }
        } else {
            if (callback != null) {
                callback.onDownloadError(responseInfo.httpCode, responseInfo.error);
            }
        }
    }
}
