/*
 * Handles a rescan message for one TV serial number. When run, it checks whether the serial is
 * among the store's discovered devices and among its old devices, then clears the enumerated
 * devices. If the TV is in neither list, forceStop is set and appDevice is non-null, it strips the
 * device's IP details and JSON notification capability and posts ADM_TV_CAPABILITY_LOST. It ends
 * on every path by asking the device manager to restore the old device list.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDevice;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.Collection;

final class RescanMessageTask implements Runnable {
    final DeviceManager deviceManager;
    final String serialNumber;
    final boolean forceStop;
    final AppDevice appDevice;

    RescanMessageTask(DeviceManager deviceManager, String serialNumber, boolean forceStop, AppDevice appDevice) {
        this.deviceManager = deviceManager;
        this.serialNumber = serialNumber;
        this.forceStop = forceStop;
        this.appDevice = appDevice;
    }

    @Override
    public void run() {
        // Both flags are computed before clearEnumeratedDevices runs, so they describe the device
        // lists as they were beforehand.
        boolean containedInNewDevices = false;
        boolean containedInOldDevices = false;
        String TAG = DeviceManager.TAG;

        // Look for the serial number among the new and the old devices
        NsdDeviceManager newStore = deviceManager.store;
        if (newStore.discoveredDevices != null) {
            // The loop does not stop at the first match; a match on any entry sets the flag, and a
            // null serial on either side never matches.
            for (TvDevice device : (Collection<TvDevice>) newStore.discoveredDevices.values()) {
                String deviceSerialNumber = device.serialNumber;
                if (serialNumber != null && deviceSerialNumber != null && serialNumber.equals(deviceSerialNumber)) {
                    containedInNewDevices = true;
                }
            }
        }
        // Same store object as above; only the map examined differs.
        NsdDeviceManager oldStore = deviceManager.store;
        if (oldStore.oldDevices != null) {
            for (TvDevice device : (Collection<TvDevice>) oldStore.oldDevices.values()) {
                String deviceSerialNumber = device.serialNumber;
                if (serialNumber != null && deviceSerialNumber != null && serialNumber.equals(deviceSerialNumber)) {
                    containedInOldDevices = true;
                }
            }
        }

        String TAG2 = DeviceManager.TAG;
        String TAG3 = DeviceManager.TAG;
        new StringBuilder().append("RESCAN_MESSAGE Runnable>> ----ForceStop: ").append(forceStop);
        String TAG4 = DeviceManager.TAG;
        deviceManager.store.clearEnumeratedDevices();
        // Example: a serial found among discovered devices changes nothing beyond the clear and
        // restore. With forceStop true, no match in either map and a non-null appDevice,
        // capability loss is posted. With forceStop false, the device is left untouched.
        if (containedInNewDevices) {
            String TAG5 = DeviceManager.TAG;
        } else if (forceStop && !containedInOldDevices && appDevice != null) {
            String TAG5 = DeviceManager.TAG;
            AppDevice _appDevice = appDevice;
            _appDevice.ipList.ipDetails.clear();
            _appDevice.removeCapability(ServiceType.JSON_NOTIFICATION);
            String TAG6 = DeviceManager.TAG;
            EventBus.post(EventType.ADM_TV_CAPABILITY_LOST,
                    _appDevice);
        } else {
            String TAG5 = DeviceManager.TAG;
        }
        deviceManager.restoreOldDevicesList();
        String TAG5 = DeviceManager.TAG;
        String TAG6 = DeviceManager.TAG;
    }
}
