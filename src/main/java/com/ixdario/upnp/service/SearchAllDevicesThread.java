package com.ixdario.upnp.service;

/**
 * Runs one search for all devices; the binder starts the next one only after this one is done.
 */
final class SearchAllDevicesThread extends Thread {
	private final UPnPCPMSBinder binder;

	SearchAllDevicesThread(UPnPCPMSBinder binder, String threadName) {
		super(threadName);
		this.binder = binder;
	}

	@Override
	public void run() {
		binder.searchAllDevices();
		binder.mSearchAllDevicesAsyncDone = true;
	}
}
