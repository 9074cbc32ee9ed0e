/*
 * Runnable run by GcmPendingRequest.dispatchResult on a new thread. It sends one OperationResult
 * for the request's id to the request's serviceLocator device through ResponseSender.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.request.OperationResult;
import com.ixdario.philipstvapp.request.ResponseSender;

final class StatusUpdateRunnable implements Runnable {

	final GcmPendingRequest request;
	final OperationResult result;
	
	StatusUpdateRunnable(GcmPendingRequest request, OperationResult result) {
		this.request = request;
		this.result = result;
	}
	
	@Override
	public final void run() {
		new ResponseSender(request.serviceLocator, request.requestId, this.result).send();	
	}

}
