/*
 * Asks the TV to start an application by POSTing an intent built from a TvApplication to the
 * activities/launch endpoint. launch turns the application's action, optional component and
 * optional channel id into the intent object, adds auth_appId, and submits. The response needs no
 * handling, so handleResponse does nothing.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdario.philipstvapp.tvdata.AppLauncher;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.LaunchListener;
import com.ixdario.philipstvapp.utils.HttpMethod;

/**
 * Web request to launch an activity on the TV
 */

public class LaunchActivityRequest extends BaseRequest implements AppLauncher {
    private final static String TAG = LaunchActivityRequest.class.getSimpleName();


    private LaunchListener callback = null;

    public LaunchActivityRequest(AppDevice tvd, LaunchListener cb) {
        super(tvd);
        path = "/" + tvd.dbDevice.apiVersion + "/activities/launch";

        callback = cb;
    }

    @Override
    public final void launch(TvApplication tvapp) {
        StringBuilder activitylaunch = new StringBuilder("inside setAsync sending activity launch request for: ");
        activitylaunch.append(tvapp.label);
        requestInfo.method = HttpMethod.POST;
        requestInfo.sendResponse = true;
        requestInfo.body = new JSONObject();
        try {
            JSONObject intentObj = new JSONObject();
            intentObj.put("action", tvapp.action);

            // A component is added only when a package name is known; applications without an
            // intent in the list response have none.
            if (tvapp.packageName != null) {
                JSONObject componentObj = new JSONObject();
                componentObj.put("className", tvapp.className);

                componentObj.put("packageName", tvapp.packageName);
                intentObj.put("component", componentObj);
            }
            // channelId is set only by TvApplication's seven-argument constructor; it travels as
            // extras.query.
            if (tvapp.channelId != null) {
                JSONObject extrasObj = new JSONObject();
                extrasObj.put("query", tvapp.channelId);
                intentObj.put("extras", extrasObj);
            }
            requestInfo.body.put("intent", intentObj);
            // For entries made with the seven-argument constructor, id is null.
            requestInfo.body.put("auth_appId", tvapp.id);
            // Submission happens only if every put succeeded; a JSONException skips the request
            // without any callback.
            submitRequest();
        } catch (JSONException ex) {
        }
    }

    @Override
    protected final void handleResponse() {
    }
}
