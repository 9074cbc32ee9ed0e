/*
 * Turns a companion device's JSON reply into a status report for one request and then clears that
 * request from GcmIntentService.pendingMessages. It is built with the service, the TV device to
 * answer and the request id. A reply addressed to this device is either a launch list, run through
 * GcmIntentService.runLaunchArray, or an install list, passed to runInstallUrls. Each outcome is
 * sent straight back to the target with ResponseSender on the calling thread. Empty or malformed
 * replies are reported as rejected.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.request.OperationResult;
import com.ixdario.philipstvapp.request.ResponseSender;
import com.ixdario.philipstvapp.tvdata.JsonResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CompanionResponseHandler implements JsonResponseListener {

	final GcmIntentService service;
	final String requestId;
	final TvDevice target;
	
	CompanionResponseHandler(GcmIntentService service, TvDevice target, String requestId) {
		this.service = service;
		this.target = target;
		this.requestId = requestId;
	}
	
	@Override
	public final void onEmpty() {
		GcmIntentService.getTag();
		// An empty reply counts as a rejection; the pending entry is removed so the request is not
		// answered twice.
		new ResponseSender(target, requestId, OperationResult.OP_REJECTED).send();
		GcmIntentService.pendingMessages.remove(requestId);
	}

	@Override
	public final void onJsonResponse(JSONObject jo) {
		try {
			String deviceId = jo.getString("device_id");

			// The id match is case-sensitive. A reply for another device, or one whose msg_type
			// matches neither branch, sends nothing and leaves the request in pendingMessages.
			if (deviceId.equals(AppUtils.getDeviceId())) {

 
				if (jo.getString("msg_type").equalsIgnoreCase("launch_type")) {
					// Going through toString() accepts either a real JSON array or a string
					// holding array text; anything else throws JSONException and ends in the
					// rejection branch.
					JSONArray launchObject = new JSONArray(jo.get("launch")
							.toString());
					boolean result = GcmIntentService.runLaunchArray(service, launchObject);
					// A true result from runLaunchArray is reported as OP_NOT_GUARANTEED and false
					// as OP_DENIED.
					if (result == true) {
						new ResponseSender(target, requestId, OperationResult.OP_NOT_GUARANTEED).send();
						GcmIntentService.pendingMessages.remove(requestId);
					} else {
						new ResponseSender(target, requestId, OperationResult.OP_DENIED).send();
						GcmIntentService.pendingMessages.remove(requestId);
					}
				} else if (jo.getString("msg_type").equalsIgnoreCase("install_type")) {

					JSONArray installObject = new JSONArray(jo.get("install").toString());
					GcmIntentService.runInstallUrls(installObject);
					new ResponseSender(target, requestId, OperationResult.OP_NOT_GUARANTEED).send();
					GcmIntentService.pendingMessages.remove(requestId);

				}
			}
		} catch (JSONException e) {
			GcmIntentService.getTag();
			// A missing device_id, msg_type, launch or install key lands here too, because
			// getString and get throw JSONException.
			new ResponseSender(target, requestId, OperationResult.OP_REJECTED).send();
			GcmIntentService.pendingMessages.remove(requestId);
		}
	
	}

}
