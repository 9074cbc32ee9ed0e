package com.ixdario.upnp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The in-process service that holds the UPnP control point and the phone's media server;
 * UPnPCPMSWrapper binds to it.
 */
public class UPnPCPMSLocalService extends Service {
	private UPnPCPMSBinder binder = null;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new UPnPCPMSBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		binder.shutdownAsync();
		super.onDestroy();
	}
}
