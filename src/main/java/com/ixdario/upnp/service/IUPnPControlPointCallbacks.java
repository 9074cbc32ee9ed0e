package com.ixdario.upnp.service;

import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;

/**
 * What UPnPCPMSBinder tells its client about the control point: the stack coming up or down,
 * devices arriving and leaving, and device events.
 */
public interface IUPnPControlPointCallbacks {
    void serviceEnabled();

    void serviceDisabled();

    void deviceArriving(UPnPDeviceInfo info);

    void deviceLeaving(UPnPDeviceInfo info);

    void deviceListingOver();

    void mediaServerDeviceArriving(UPnPDeviceInfo info);

    void mediaServerDeviceLeaving(UPnPDeviceInfo info);

    void mediaRendererDeviceArriving(UPnPDeviceInfo info);

    void mediaRendererDeviceLeaving(UPnPDeviceInfo info);

    void avtDeviceUpdate(UPnPEventInfo info);

    void rcsDeviceUpdate(UPnPEventInfo info);

    void cdsSystemUpdate(UPnPEventInfo info);

    void cdsContainerUpdate(UPnPEventInfo info);
}
