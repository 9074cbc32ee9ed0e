/*
 * Single no-argument callback that signals a reset.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ResetCallback {
    void onReset();
}
