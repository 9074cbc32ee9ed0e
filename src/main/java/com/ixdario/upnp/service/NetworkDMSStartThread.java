package com.ixdario.upnp.service;

import com.ixdario.upnp.log.Alog;

/**
 * Starts the phone's media server on the network (public sharing) away from the caller's thread.
 */
final class NetworkDMSStartThread extends Thread {
	private final UPnPCPMSBinder binder;
	private final String serverName;

	NetworkDMSStartThread(UPnPCPMSBinder binder, String threadName, String serverName) {
		super(threadName);
		this.binder = binder;
		this.serverName = serverName;
	}

	@Override
	public void run() {
		int result = binder.mMSBinder.startNetworkDMS(serverName);
		Alog.i(UPnPCPMSBinder.TAG, "startNetworkDMS: " + serverName + " result: " + result);
	}
}
