/*
 * Callback interface with two no-argument methods, onPull and onRelease.
 */
package com.ixdario.philipstvapp.framework;

public interface ScrollListener {
    void onPull();
    void onRelease();
}
