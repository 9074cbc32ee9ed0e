/*
 * Runnable that sends a CompanionLaunchRequest for a pending GCM request. Its reply goes to a
 * ResponseHandler built around this runner.
 */
package com.ixdario.philipstvapp.gcm;

import com.ixdario.philipstvapp.request.CompanionLaunchRequest;

final public class ResponseRequestRunner implements Runnable {

	final GcmPendingRequest request;
	
	public ResponseRequestRunner(GcmPendingRequest request) {
		this.request = request;
	}
	
	@Override
	public final void run() {
		// The request's serviceLocator and requestId address the launch; ResponseHandler reads
		// request back through this runner.
		new CompanionLaunchRequest(request.serviceLocator, request.requestId, new ResponseHandler(this)).send();	
	}
}
