/*
 * Single no-argument callback that signals that work is done.
 */
package com.ixdario.philipstvapp.tvdata;

public interface DoneCallback {
    void onDone();
}
