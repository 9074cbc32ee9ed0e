/*
 * Single no-argument callback that is invoked when something is triggered.
 */
package com.ixdario.philipstvapp.tvdata;

public interface TriggerCallback {
    void onTrigger();
}
