/*
 * Runs the service's root browse on the separate thread started by the service constructor.
 */
package com.ixdario.philipstvapp.tvdata;

final class RootBrowseTask implements Runnable {
	final ContentProviderService service;

	RootBrowseTask(ContentProviderService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.browseRoot();
	}
}
