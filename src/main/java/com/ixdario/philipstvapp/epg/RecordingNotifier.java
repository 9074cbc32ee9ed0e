/*
 * Checks and starts change notifications for the device currently selected in AppEngine.
 * isNotificationEnabled reports whether the device's info function is ready. startNotifications
 * registers a NotifierCallback on that function, but only for devices with JSON notification
 * capability. Both do nothing, or return false, when no device is selected or the factory returns
 * no function.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ConnectionMonitor;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.ServiceType;

public final class RecordingNotifier {
    /**
     * The tag is taken from RecordingScheduler, so both classes log under the same name.
     */
    static final String TAG = RecordingScheduler.class.getSimpleName();

    private final CutvService service;

    public RecordingNotifier(final CutvService requestSender) {
        this.service = requestSender;
    }

    public static boolean isNotificationEnabled() {
        boolean isEnabled = false;
        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null) {
            ConnectionMonitor com = DeviceFunctionFactory.createInfoFunction(device);

            if (com != null) {
                isEnabled = com.isReady();
            }

        }

        return isEnabled;
    }

    public final void startNotifications() {
        AppDevice device = AppEngine.getInstance().selectedDevice;

        if (device != null && device.hasCapability(ServiceType.JSON_NOTIFICATION)) {
            ConnectionMonitor com = DeviceFunctionFactory.createInfoFunction(device);

            if (com != null) {
                com.addObserver(new NotifierCallback(this));
            }
        }
    }

}
