/*
 * Asks the TV to start playback of one recording. The constructor fixes the path to
 * /<apiVersion>/activities/launch, and playRecording posts an intent whose action is the
 * recording-play action and whose extras carry the recording id given at construction.
 */
package com.ixdario.philipstvapp.request;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivityRequest2 extends BaseRequest {
    private static final String TAG = LaunchActivityRequest2.class
            .getSimpleName();
    private final String recordingId;

    public LaunchActivityRequest2(AppDevice data,
            String recordingId) {
        super(data);
        // Stored for playRecording, so an instance can only target the single recording chosen
        // here.
        this.recordingId = recordingId;
        StringBuffer urlString = new StringBuffer();
        urlString.append("/");
        urlString.append(data.dbDevice.apiVersion);
        urlString.append("/activities/launch");
        new StringBuilder("TvPVRLaunchTpv()==> ").append(urlString.toString());
        path = urlString.toString();
    }

    @Override
    protected final void handleResponse() {
        new StringBuilder("sendResponse()==> Response: ").append(responseInfo);
        if (responseInfo.received) {
        }
    }

    public final void playRecording() {
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = false;
        requestInfo.body = new JSONObject();
        try {
            // The resulting body, for example for id "42", is
            // {"intent":{"action":"org.droidtv.action.PLAYRECORDING","extras":{"RecordingId":"42"}}}.
            JSONObject intent = new JSONObject();
            intent.put("action", "org.droidtv.action.PLAYRECORDING");
            JSONObject extras = new JSONObject();
            // With a null recordingId, org.json's put removes the key, so extras is sent as an
            // empty object.
            extras.put("RecordingId", recordingId);
            intent.put("extras", extras);
            requestInfo.body.put("intent", intent);
            new StringBuilder("setAsync() ==> intent pushed").append(intent);
            submitRequest();
        } catch (JSONException e) {
            new StringBuilder("setAsync()==> launch activity failed: ")
                    .append(e);
        }
        new StringBuilder().append(TAG).append("--Kim");
    }
}
