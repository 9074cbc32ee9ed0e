/*
 * Notified when something is entered and when it is exited.
 */
package com.ixdario.philipstvapp.tvdata;

public interface EnterExitListener {
    void onEnter();
    void onExit();
}
