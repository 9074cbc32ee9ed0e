/*
 * Callback with no arguments, signalling that an operation has completed.
 */
package com.ixdario.philipstvapp.epg;

public interface VoidCallback {
    void onDone();
}
