/*
 * Single no-argument callback that is invoked when an action occurs.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ActionCallback {
    void onAction();
}
