package com.ixdario.upnp.service;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The delayed device discovery after the control point started.
 */
final class DiscoverDevicesTimerTask extends TimerTask {
	private final UPnPCPMSBinder binder;
	private final Timer timer;

	DiscoverDevicesTimerTask(UPnPCPMSBinder binder, Timer timer) {
		this.binder = binder;
		this.timer = timer;
	}

	@Override
	public void run() {
		binder.searchAllDevicesAsync();
		timer.cancel();
	}
}
