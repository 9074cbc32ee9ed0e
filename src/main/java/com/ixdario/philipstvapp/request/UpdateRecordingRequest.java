/*
 * Sends an update for one recording to a path built from the device's API version and the
 * recording id, then reports the result to an optional listener. An HTTP 304 reply makes the
 * listener cancel. Any other received reply gives back a one-item list. A request with no reply
 * reports failure with the HTTP code.
 */
package com.ixdario.philipstvapp.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressListener;

public class UpdateRecordingRequest extends BaseRequest {
    private static final String TAG = UpdateRecordingRequest.class.getSimpleName();
    final Recording recording;
    private final ProgressListener listener;

    public UpdateRecordingRequest(AppDevice device, Recording recording, ProgressListener l) {
        super(device);
        this.recording = recording;
        listener = l;
        path = "/" + device.dbDevice.apiVersion + "/recordings/" + recording.recordingId + "/update";
    }

    @Override protected final void handleResponse() {
        if (responseInfo.received) {
            if (responseInfo.httpCode == 304) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else {
                JSONObject jsonRecordingsItem = responseInfo.json;
                String url = "response :" + jsonRecordingsItem;
                if (listener != null) {
                    List<Recording> ls = new ArrayList<>();
                    // The list holds the recording passed to the constructor, not data parsed from
                    // the response JSON.
                    ls.add(recording);
                    listener.onItemsAt(ls, -1);
                }
            }
        } else if (listener != null) {
            listener.onFailure(responseInfo.httpCode);
        }
    }
}
