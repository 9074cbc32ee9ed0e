/*
 * Notified when a connection is established and when it is lost.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ConnectionObserver {
    void onConnected();
    void onDisconnected();
}
