/*
 * Single no-argument callback that signals a clear.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ClearListener {
    void onClear();
}
