package com.ixdario.philipstvapp.request;

/**
 * Answers a user can give to a pairing prompt, passed to PairingListener.
 */
public enum PairingChoice {
    /**
     * Accept Prompt and register with a new pairing
     */
    YES_NEW,
    /**
     * Accept Prompt but register with the old pairing
     */
    YES_OLD,
    /**
     * Reject Prompt
     */
    NO
}
