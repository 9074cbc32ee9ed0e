/*
 * Receives each RemoteKey that is delivered to it.
 */
package com.ixdario.philipstvapp.tvdata;

public interface KeyListener {
    void onKey(RemoteKey remoteKey);
}
