package com.ixdario.upnp.service;

/**
 * Shuts the binder down (sharing, control point) away from the caller's thread.
 */
final class ShutdownThread extends Thread {
	private final UPnPCPMSBinder binder;

	ShutdownThread(UPnPCPMSBinder binder, String threadName) {
		super(threadName);
		this.binder = binder;
	}

	@Override
	public void run() {
		binder.shutdown();
	}
}
