/*
 * Callback that receives a single notification message string.
 */
package com.ixdario.philipstvapp.tvdata;

public interface NotifyCallback {
    void onNotify(String message);
}
