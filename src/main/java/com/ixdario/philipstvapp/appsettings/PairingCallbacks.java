package com.ixdario.philipstvapp.appsettings;

/**
 * Callbacks interface to indicate the status of Pairing tv
 *
 */
public interface PairingCallbacks {

    /**
     * Invoked when pairing with a TV begins; onPairingFinished marks its end.
     */
    void onPairingStarted();

    void onPairingFinished();
}
