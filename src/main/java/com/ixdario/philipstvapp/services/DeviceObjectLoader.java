/*
 * Runnable that loads the service's device from the saved file, but only while the service still
 * has no device.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.utils.AppUtils;

final class DeviceObjectLoader implements Runnable {

    final RemoteControlService service;

    DeviceObjectLoader(RemoteControlService remoteControlService) {
	this.service = remoteControlService;
    }

    @Override
    public final void run() {

	if (service.device == null) {

	    service.device = AppUtils.readObjectFromFile(service, "dbdeviceobj.bin");
	}
    }

}
