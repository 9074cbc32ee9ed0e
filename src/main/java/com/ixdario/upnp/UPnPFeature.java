package com.ixdario.upnp;

/**
 * A feature of a device's X_GetFeatureList answer, as UPnPControlPoint.GetFeatureList returns it.
 * Nothing reads its values.
 */
public class UPnPFeature {
}
