/*
 * Single no-argument callback that is invoked for an event.
 */
package com.ixdario.philipstvapp.tvdata;

public interface VoidCallback {
    void onEvent();
}
