/*
 * Builds a request to the /api path, with its host taken from the second constructor argument, and
 * parses the JSON reply in handleResponse. A reply with a success object passes its username
 * string to the callback; other replies never reach the callback.
 */
package com.ixdario.philipstvapp.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new user on the bridge at /api. On success the returned username is passed to the callback.
 */
public class CreateUserRequest extends BaseRequest {

    private static final String TAG5 = CreateUserRequest.class.getSimpleName();
    private final String appName;
    public final String username;
    private final StringCallback callback;

    public CreateUserRequest(String username, String aeDeviceId, StringCallback mainThreadStringCallback) {

        this.username = username;
        // Kept as the host that getHost returns; the username argument is stored only in the
        // public field.
        appName = aeDeviceId;
        this.callback = mainThreadStringCallback;

        path = "/api";
    }

    @Override
    protected final String getHost() {
        return appName;
    }

    @Override
    protected final String getPort() {
        return "";
    }

    @Override
    public final String getCertificate() {
        return null;
    }

    @Override
    protected final void handleResponse() {
        // Nothing is parsed when no response arrived or no callback was given, so a null callback
        // is accepted.
        if (responseInfo.received && callback != null) {
            try {
                JSONObject rootObj = responseInfo.json;
                // optJSONObject returns null rather than throwing when success is absent, which
                // sends the reply to the error branch.
                JSONObject successObj = rootObj.optJSONObject("success");
                if (successObj != null) {
                    // getString throws JSONException if success lacks username, so the callback is
                    // skipped.
                    String newUser = successObj.getString("username");
                    callback.onResult(newUser);
                } else {
                    // getJSONObject throws if the reply has neither success nor error, which leads
                    // to the catch below.
                    JSONObject errorObj = rootObj.getJSONObject("error");

                    int errorType = errorObj.getInt("type");
                    String errorAddress = errorObj.getString("address");
                    String errorDescr = errorObj.getString("description");

                    errorType = errorType + 0;
                    errorAddress = errorAddress + "";
                    errorDescr = errorDescr + "";
                }
            } catch (JSONException e) {
                String error = "Error while parsing bridge response:" + e.getMessage();
                error = error + "";
            }
        }
    }
}
