/*
 * Notified when something starts and when it stops.
 */
package com.ixdario.philipstvapp.tvdata;

public interface StartStopListener {
    void onStart();
    void onStop();
}
