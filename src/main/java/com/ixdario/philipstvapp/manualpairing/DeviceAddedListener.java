package com.ixdario.philipstvapp.manualpairing;

import com.ixdario.philipstvapp.tvdata.AppDevice;

/**
 * The target fragment of ManualPairing gets this call before the dialog dismisses.
 */
public interface DeviceAddedListener
{

    /**
     * Called when the device at the manually entered IP address has been added.
     */
    public void onDeviceAdded(AppDevice state);
}
