/*
 * Receives the new enabled flag whenever it changes.
 */
package com.ixdario.philipstvapp.tvdata;

public interface EnabledListener {
    void onEnabledChanged(boolean enabled);
}
