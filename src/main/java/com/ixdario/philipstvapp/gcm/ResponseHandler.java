/*
 * Acts as the JsonResponseListener for a companion launch request started by
 * ResponseRequestRunner. It reads the reply, runs the launch or install list on a match and
 * reports through the runner's GcmPendingRequest. Each call to dispatchResult sends on its own new
 * thread.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.request.OperationResult;
import com.ixdario.philipstvapp.tvdata.JsonResponseListener;
import com.ixdario.philipstvapp.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ResponseHandler implements JsonResponseListener {

	/**
	 * Gives access to the GcmPendingRequest being answered, including its service and requestId.
	 */
	final ResponseRequestRunner runner;
	
	ResponseHandler(ResponseRequestRunner runner) {
		this.runner = runner;
	}
	
	@Override
	public final void onEmpty() {
		
		GcmIntentService.getTag();

		// dispatchResult only starts the sending thread, so this removal can happen before the
		// status has been sent.
		this.runner.request.dispatchResult(OperationResult.OP_REJECTED);
		GcmIntentService.pendingMessages.remove(this.runner.request.requestId);
	}

	@Override
	public final void onJsonResponse(JSONObject jo) {
		try {
            String deviceId = jo.getString("device_id");

            // Only replies carrying this device's id are acted on; any other reply leaves the
            // request pending and sends no status.
            if(deviceId.equals(AppUtils.getDeviceId())) {

 
                if ( jo.getString("msg_type").equalsIgnoreCase("launch_type") )
                {   
                    // Either a JSON array or a string holding array text is accepted here. Other
                    // content throws JSONException and is reported as OP_REJECTED.
                    JSONArray launchObject = new JSONArray(jo.get("launch").toString());
                    boolean result = GcmIntentService.runLaunchArray(this.runner.request.service, launchObject);
                    // Example: runLaunchArray returning true gives OP_NOT_GUARANTEED; false gives
                    // OP_DENIED.
                    if(result == true){
                        this.runner.request.dispatchResult(OperationResult.OP_NOT_GUARANTEED);
                        GcmIntentService.pendingMessages.remove(this.runner.request.requestId);
                    }else{
                        this.runner.request.dispatchResult(OperationResult.OP_DENIED);
                        GcmIntentService.pendingMessages.remove(this.runner.request.requestId);
                    }
                }
                else if(jo.getString("msg_type").equalsIgnoreCase("install_type"))
                {
                    JSONArray installObject = new JSONArray(jo.get("install").toString());
                    // Install URLs are handed off without a success check, so the outcome is
                    // always reported as OP_NOT_GUARANTEED.
                    GcmIntentService.runInstallUrls(installObject);
                    this.runner.request.dispatchResult(OperationResult.OP_NOT_GUARANTEED);
                    GcmIntentService.pendingMessages.remove(this.runner.request.requestId);

                }    
            }
        }catch (JSONException e) {
			GcmIntentService.getTag();
			// The same rejection path as onEmpty covers any missing key or bad array.
			this.runner.request.dispatchResult(OperationResult.OP_REJECTED);
			GcmIntentService.pendingMessages.remove(this.runner.request.requestId);
		}
	}

}
