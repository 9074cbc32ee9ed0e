package com.ixdario.upnp.service;

/**
 * Takes the native UPnP stack down away from the caller's thread.
 */
final class DeinitializeUPnPThread extends Thread {
	private final UPnPCPMSBinder binder;

	DeinitializeUPnPThread(UPnPCPMSBinder binder, String threadName) {
		super(threadName);
		this.binder = binder;
	}

	@Override
	public void run() {
		binder.mUPnPInit.deinit();
	}
}
