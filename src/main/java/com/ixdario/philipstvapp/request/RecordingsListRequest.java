/*
 * Requests the recordings list from the versioned /recordings/list path and delivers it to a
 * ProgressListener. A received 304 maps to onCancel, and a missing reply maps to onStart.
 * Otherwise, the reply's version is stored in Preferences and the body is parsed into Recording
 * items by RecordingJson before onItems is called.
 */
package com.ixdario.philipstvapp.request;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ProgressListener;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public class RecordingsListRequest extends BaseRequest {

    private static final String TAG = RecordingsListRequest.class.getSimpleName();

    /**
     * May be null; every use is guarded, and a null callback also skips storing the version and
     * parsing.
     */
    private final ProgressListener callback;

    public RecordingsListRequest(AppDevice myaeDevice, ProgressListener mainThreadItemsCallback) {
        super(myaeDevice);

        callback = mainThreadItemsCallback;

        path = "/" + myaeDevice.dbDevice.apiVersion + "/recordings/list";
    }

    @Override
    protected final void handleResponse() {
        if (responseInfo.received) {
            // 304 is HTTP Not Modified, so no body is parsed and the stored version is left as it
            // is.
            if (responseInfo.httpCode == 304) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            if (callback != null) {
                JSONObject root = responseInfo.json;
                String versionRead = null;
                try {
                    // If version is missing, versionRead stays null and null is stored under the
                    // recording tag key.
                    versionRead = root.getString("version");
                } catch (JSONException e) {
                    String error = "Tv Error While parsing version : " + versionRead;
                    error = error + "";
                }
                Preferences.putString(SettingKey.STRING_SERVER_TAG_RECORDING, versionRead);
                String msgAbout = "Recordings : " + root;
                msgAbout = msgAbout + "";
                List<Recording> versions = RecordingJson.parseRecordingsList(root);
                if (versions != null) {
                    for (int i = 0; i < versions.size(); i++) {
                        String msg1 = "--" + versions.get(i).toString();
                        msg1 = msg1 + "";
                    }
                }
                // versions is passed on exactly as the parser returned it, including null.
                callback.onItems(versions);
            }
        } else {
            if (callback != null) {
                callback.onStart();
            }
        }

    }
}
