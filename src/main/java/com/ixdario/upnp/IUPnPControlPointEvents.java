/*
 * Callbacks a control point implementer receives as UPnP devices appear and leave, including media
 * renderer and media server variants, notices that listing or removal has finished, and CDS and
 * AVT update events.
 */
package com.ixdario.upnp;

public interface IUPnPControlPointEvents {
    void deviceArriving(UPnPDeviceInfo uPnPDeviceInfo);

    void deviceLeaving(UPnPDeviceInfo uPnPDeviceInfo);

    void deviceListingOver();

    void deviceRemovalCompleted();

    void cdsDeviceUpdate(UPnPEventInfo uPnPEventInfo);

    void avtDeviceUpdate(UPnPEventInfo uPnPEventInfo);

    void mediaRendererDeviceArriving(UPnPDeviceInfo uPnPDeviceInfo);

    void mediaRendererDeviceLeaving(UPnPDeviceInfo uPnPDeviceInfo);

    void mediaServerDeviceArriving(UPnPDeviceInfo uPnPDeviceInfo);

    void mediaServerDeviceLeaving(UPnPDeviceInfo uPnPDeviceInfo);
}
