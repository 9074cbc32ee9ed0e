/*
 * Holds one GCM request waiting for an answer: the raw payload, its key and token, the owning
 * service, the request id and the device the answer goes to. dispatchResult hands a result to
 * StatusUpdateRunnable on a new thread.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.request.OperationResult;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.json.JSONObject;

public final class GcmPendingRequest implements GcmRequest {
	public final JSONObject payload;
	public final String token;
	public final String key;
	public final GcmIntentService service;
	final String requestId;
	final AppDevice serviceLocator;

	public GcmPendingRequest(final GcmIntentService service, final String key, final String token,
			final JSONObject payload, AppDevice serviceLocator, String requestId) {
		this.service = service;
		this.key = key;
		this.token = token;
		this.payload = payload;
		this.serviceLocator = serviceLocator;
		this.requestId = requestId;
	}

	public final void dispatchResult(OperationResult result) {
		// Every call starts a fresh thread, so the caller returns before the result is sent.
		new Thread(new StatusUpdateRunnable(this, result)).start();
	}
}
