/*
 * A ConnectionObserver whose connect and disconnect callbacks both have empty bodies, so a
 * subclass overrides only the events it needs.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.tvdata.ConnectionObserver;

public class EmptyNotifierCallback implements ConnectionObserver {

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }
}
