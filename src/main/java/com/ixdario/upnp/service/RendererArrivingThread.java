package com.ixdario.upnp.service;

import android.os.Message;

import com.ixdario.upnp.UPnPDeviceInfo;

/**
 * Hands a renderer that arrived from the native stack's thread over to the binder's handler.
 */
final class RendererArrivingThread extends Thread {
	// UPnPCPMSBinder.NOTIFY_RENDERER_ARRIVING
	private static final int NOTIFY_RENDERER_ARRIVING = 4;
	private final UPnPCPMSBinder binder;
	private final UPnPDeviceInfo info;

	RendererArrivingThread(UPnPCPMSBinder binder, String threadName, UPnPDeviceInfo info) {
		super(threadName);
		this.binder = binder;
		this.info = info;
	}

	@Override
	public void run() {
		Message message = Message.obtain();
		message.what = NOTIFY_RENDERER_ARRIVING;
		message.obj = info;
		binder.mHandler.sendMessage(message);
	}
}
