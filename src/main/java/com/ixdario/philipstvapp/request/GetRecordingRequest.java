/*
 * Fetches one recording from the TV by its id and reports the outcome to an optional
 * ProgressListener. handleResponse turns the reply held in responseInfo into a listener call.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONObject;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressListener;

public class GetRecordingRequest extends BaseRequest {
    private static final String TAG = GetRecordingRequest.class.getSimpleName();
    private final ProgressListener listener;

    public GetRecordingRequest(AppDevice device, Recording item, ProgressListener l) {
        super(device);
        listener = l;
        // The path is fixed at construction from the device's API version and the recording id;
        // for example, version 6 and id 12 give "/6/recordings/12".
        path = "/" + device.dbDevice.apiVersion + "/recordings/" + item.recordingId;
    }

    @Override
    protected final void handleResponse() {
        // There are three outcomes. A 304 calls onCancel, any other received code is passed to
        // onProgress, and no reply calls onFinish. Each call is skipped when the listener is null.
        if (responseInfo.received) {
            if (responseInfo.httpCode == 304) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else {
                JSONObject jsonRecordingsItem = responseInfo.json;
                String url = "response :" + jsonRecordingsItem;
                if (listener != null) {
                    listener.onProgress(responseInfo.httpCode);
                }
            }
        } else if (listener != null) {
            listener.onFinish();
        }
    }
}
