/*
 * Pairs a service name with the source it came from and an IP address that is filled in later.
 */
package com.ixdario.philipstvapp.tvdata;

import android.support.annotation.NonNull;

/**
 * IP Service details to map service name with IP address.
 */
public final class IpDetails {
    public final String serviceName;
    final ServiceSource source;
    /**
     * Starts null and is assigned after construction, for example when IpDetailsList updates an
     * existing entry.
     */
    String ipAddress = null;

    public IpDetails(@NonNull String serviceName, @NonNull ServiceSource source) {
        this.serviceName = serviceName;
        this.source = source;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality and hash use only serviceName, so List.indexOf finds an entry by name whatever
        // its source or address.
        return obj instanceof IpDetails && ((IpDetails) obj).serviceName.equals(serviceName);
    }

    @Override
    public final int hashCode() {
        return serviceName.hashCode();
    }

    @Override
    public final String toString() {
        return "IpDetails[" + serviceName + ":" + ipAddress + "]";
    }
}
