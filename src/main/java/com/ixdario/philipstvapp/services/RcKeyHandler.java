package com.ixdario.philipstvapp.services;

import android.content.Intent;

import com.ixdario.philipstvapp.tvdata.RemoteKey;

/**
 * Runnable that takes the remote key from the intent's rckey extra and passes it, with the
 * service, to the service's key-sending method.
 */
final class RcKeyHandler implements Runnable {

    final RemoteControlService service;
    final Intent intent;

    RcKeyHandler(RemoteControlService remoteControlService, Intent intent1) {
	service = remoteControlService;
	intent = intent1;
    }

    @Override
    public final void run() {

	// The extra must hold a RemoteKey, because its label is read straight after this cast.
	RemoteKey rcKey = (RemoteKey) intent.getSerializableExtra("rckey");
	String tag = RemoteControlService.TAG;
	(new StringBuilder("RCKEY  : DbDevice= ")).append(rcKey.label).append(':')
		.append(service.device);
	RemoteControlService.sendKey(service, rcKey);

    }

}
