/*
 * Notified when something is showing and when it is hiding.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ShowHideListener {
    void onHiding();
    void onShowing();
}
