/*
 * Callback that receives the user's answer to a pairing prompt as a PairingChoice.
 */
package com.ixdario.philipstvapp.request;

public interface PairingListener {
    void onChoice(PairingChoice choice);
}
