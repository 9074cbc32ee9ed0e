/*
 * Callback that receives a single message string.
 */
package com.ixdario.philipstvapp.tvdata;

public interface MessageCallback {
    void onMessage(String message);
}
