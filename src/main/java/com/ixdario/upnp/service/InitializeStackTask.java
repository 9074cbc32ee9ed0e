package com.ixdario.upnp.service;

import com.ixdario.upnp.log.Alog;

/**
 * Brings the stack up for the binder: the phone's name and UDN, the control point when Wi-Fi is on,
 * then the media sharing the user chose.
 */
final class InitializeStackTask implements Runnable {
	private final UPnPCPMSBinder binder;
	private final String friendlyName;
	private final UPnPCPMSBinder.FileSharingState fileSharingState;
	private final boolean wifiOn;
	private final String deviceUDN;

	InitializeStackTask(UPnPCPMSBinder binder, String friendlyName, UPnPCPMSBinder.FileSharingState fileSharingState,
			boolean wifiOn, String deviceUDN) {
		this.binder = binder;
		this.friendlyName = friendlyName;
		this.fileSharingState = fileSharingState;
		this.wifiOn = wifiOn;
		this.deviceUDN = deviceUDN;
	}

	@Override
	public void run() {
		Alog.i(UPnPCPMSBinder.TAG, "initializeStack: name: " + friendlyName + " UDN: " + deviceUDN + " sharing: "
				+ fileSharingState + " wifi: " + wifiOn);
		binder.mFriendlyName = friendlyName;
		binder.mDeviceUDN = deviceUDN;
		binder.networkChangeNotification(wifiOn);
		binder.onFileSharingStatusChanged(fileSharingState);
	}
}
