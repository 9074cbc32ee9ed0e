/*
 * Accepts ConnectionObserver registrations and reports readiness through isReady.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ConnectionMonitor {
    void addObserver(ConnectionObserver connectionObserver);
    boolean isReady();
}
