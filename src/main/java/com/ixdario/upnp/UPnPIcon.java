package com.ixdario.upnp;

/**
 * An icon of a device's description, as UPnPControlPoint.GetIconList returns it.
 * Nothing reads its values.
 */
public class UPnPIcon {
}
