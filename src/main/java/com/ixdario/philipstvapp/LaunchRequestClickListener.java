/*
 * Handles the confirming button of a dialog about a pending GCM request: it closes the dialog,
 * then runs the request according to its token and reports an OperationResult back through the
 * request. Tokens are compared ignoring case, and launch or install match with or without the
 * _type suffix.
 */
package com.ixdario.philipstvapp;

import android.content.DialogInterface;

import com.ixdario.philipstvapp.gcm.GcmIntentService;
import com.ixdario.philipstvapp.gcm.GcmPendingRequest;
import com.ixdario.philipstvapp.gcm.ResponseRequestRunner;
import com.ixdario.philipstvapp.request.OperationResult;

import org.json.JSONArray;
import org.json.JSONException;

final class LaunchRequestClickListener implements DialogInterface.OnClickListener {

    final JeevesLauncherActivity activity;

    final GcmPendingRequest request;

    LaunchRequestClickListener(JeevesLauncherActivity jeevesLauncherActivity, GcmPendingRequest gcmPendingRequest) {
        this.activity = jeevesLauncherActivity;
        this.request = gcmPendingRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        GcmPendingRequest request = this.request;
        try {
            if (request.token.equalsIgnoreCase("launch_type") || request.token.equalsIgnoreCase("launch")) {
                JSONArray jSONArray = new JSONArray(request.payload.get("launch").toString());
                // A true result from runLaunchArray is reported as OP_NOT_GUARANTEED, false as
                // OP_DENIED.
                if (GcmIntentService.runLaunchArray(request.service, jSONArray)) {
                    request.dispatchResult(OperationResult.OP_NOT_GUARANTEED);
                } else {
                    request.dispatchResult(OperationResult.OP_DENIED);
                }
            } else if (request.token.equalsIgnoreCase("install_type") || request.token.equalsIgnoreCase("install")) {
                GcmIntentService.runInstallUrls(new JSONArray(request.payload.get("install").toString()));
                // Install is always reported as OP_NOT_GUARANTEED once runInstallUrls returns,
                // with no success check.
                request.dispatchResult(OperationResult.OP_NOT_GUARANTEED);
            } else if (request.payload.getString("mtype").equalsIgnoreCase("fetch")) {
                // Fetch work runs on a new thread and no result is dispatched here; a request
                // matching no branch also dispatches nothing.
                new Thread(new ResponseRequestRunner(request)).start();
            }
        } catch (JSONException e) {
            GcmIntentService.getLogTag();
            new StringBuilder("JSONException : ").append(e.getMessage());
            // Any JSONException from reading the payload, such as a missing key or text that is
            // not a JSON array, ends with OP_REJECTED.
            request.dispatchResult(OperationResult.OP_REJECTED);
        }
    }
}
