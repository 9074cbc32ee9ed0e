/*
 * Callback interface with a single method, onStateChanged, taking no arguments.
 */
package com.ixdario.philipstvapp.framework;

public interface PullListener {
    void onStateChanged();
}
