/*
 * Receives ticks and a position given as a long in milliseconds.
 */
package com.ixdario.philipstvapp.tvdata;

public interface TimeListener {
    void onTick();
    void onTimeUpdate(long positionMs);
}
