/*
 * Binds a client to UPnPCPMSLocalService and tracks the connection in two flags. bindRequested
 * means bindService was called and must be matched by unbindService. binded means the binder has
 * arrived and holds the client's callbacks, which are registered on connect and unregistered in
 * unbind before the binding is released.
 */
package com.ixdario.upnp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdario.upnp.log.Alog;

/**
 * The client side of UPnPCPMSLocalService: binds to it, registers the callbacks with its binder
 * (which then reports the stack as enabled) and hands the binder out as the control point.
 */
public class UPnPCPMSWrapper {
	private static final String TAG = UPnPCPMSWrapper.class.getSimpleName();
	private final IUPnPControlPointCallbacks controlPointCallbacks;
	private final IUPnPMediaServerCallbacks mediaServerCallbacks;
	private UPnPCPMSBinder binder = null;
	/**
	 * Set only in onServiceConnected, so it stays false between bind and the asynchronous
	 * connection; getControlPoint returns null until then.
	 */
	private boolean binded = false;
	private boolean bindRequested = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Alog.i(TAG, "onServiceConnected: " + name);
			binder = (UPnPCPMSBinder) service;
			binded = true;
			binder.registerDLNACPAndDMSCallbacks(controlPointCallbacks, mediaServerCallbacks);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Alog.i(TAG, "onServiceDisconnected: " + name);
			// No unregister call here; because the binder is cleared, a later unbind skips the
			// unregister step.
			binded = false;
			binder = null;
		}
	};

	public UPnPCPMSWrapper(IUPnPControlPointCallbacks controlPointCallbacks, IUPnPMediaServerCallbacks mediaServerCallbacks) {
		this.controlPointCallbacks = controlPointCallbacks;
		this.mediaServerCallbacks = mediaServerCallbacks;
	}

	public void bind(Context context) {
		Intent intent = new Intent(context, UPnPCPMSLocalService.class);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		bindRequested = true;
	}

	public void unbind(Context context) {
		if (binded) {
			binder.unRegisterDLNACPAndDMSCallbacks(controlPointCallbacks, mediaServerCallbacks);
			binded = false;
			binder = null;
		}
		// unbindService runs only after a bind, since Android throws IllegalArgumentException for
		// a connection that was never bound.
		if (bindRequested) {
			bindRequested = false;
			context.unbindService(connection);
		}
	}

	public boolean isBinded() {
		return binded;
	}

	public IUPnPCPMSService getControlPoint() {
		return binder;
	}
}
