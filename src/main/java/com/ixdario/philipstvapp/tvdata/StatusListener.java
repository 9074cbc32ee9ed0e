/*
 * Receives idle and ready notices, or a status given as two strings.
 */
package com.ixdario.philipstvapp.tvdata;

public interface StatusListener {
    void onIdle();
    void onReady();
    void onStatus(String first, String second);
}
