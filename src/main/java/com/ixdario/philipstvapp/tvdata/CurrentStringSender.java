/*
 * Sends the text field content to the TV as one JSON POST: onPairResult wraps the whole current
 * string, plus an optional action id, in a TextEntryRequest, while onRetry asks the TV to hide its
 * keyboard.
 */
package com.ixdario.philipstvapp.tvdata;

import android.text.TextUtils;

import com.ixdario.philipstvapp.request.KeyboardVisibilityRequest;
import com.ixdario.philipstvapp.request.TextEntryRequest;
import com.ixdario.philipstvapp.utils.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class CurrentStringSender implements RetryListener {

    private final AppDevice session;

    private final RequestCallback callback;

    /**
     * A null callback makes construction fail with IllegalArgumentException, so both request types
     * always get a callback.
     */
    public CurrentStringSender(AppDevice session, RequestCallback callback) {
        this.session  = session;
        this.callback = callback;

        if (this.callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public final void onRetry() {
        KeyboardVisibilityRequest visibilityRequest =
            new KeyboardVisibilityRequest(this.session, this.callback);
        visibilityRequest.hideKeyboard();
    }

    @Override
    public final void onPairResult(String currentString, String action) {
        TextEntryRequest request =
            new TextEntryRequest(this.session, this.callback);

        request.requestInfo.method  = HttpMethod.POST;
        request.requestInfo.sendResponse = true;

        /* Add the text. */
        request.requestInfo.body = new JSONObject();
        try {
            request.requestInfo.body.put("currentstring", currentString);
            // action_id is left out for a null or empty action, and the body is then only
            // {"currentstring": ...}.
            if (!TextUtils.isEmpty(action)) {
                request.requestInfo.body.put("action_id", action);
            }
            // submitRequest is inside the try block, so a JSONException while building the body
            // means that no request is sent.
            request.submitRequest();

        } catch (JSONException e) {
            new StringBuilder("JSONException: ").append(e.getMessage());
        }
    }
}
