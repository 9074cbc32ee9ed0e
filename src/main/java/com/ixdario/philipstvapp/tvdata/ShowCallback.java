/*
 * Single no-argument callback that signals that something is shown.
 */
package com.ixdario.philipstvapp.tvdata;

public interface ShowCallback {
    void onShow();
}
