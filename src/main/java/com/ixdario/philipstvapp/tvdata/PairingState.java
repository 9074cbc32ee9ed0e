package com.ixdario.philipstvapp.tvdata;

/**
 * Pairing state of a TV.
 */
public enum PairingState {
    /**
     * Pairing has not started.
     */
    NOT_STARTED,
    /**
     * TvPairingHandler never assigns this state or SENDING_CREDENTIALS.
     */
    PAIR_RESTART,
    /** The TV reported a concurrent pairing, or another pairing error. */
    CONCURRENT_PAIRING, PAIRING_ERROR,
    /**
     * Credentials have been requested; afterwards a PIN may be required.
     */
    GETTING_CREDENTIALS, PIN_REQUIRED,
    SENDING_CREDENTIALS,
    /**
     * Pairing has completed.
     */
    COMPLETED,
    /**
     * Pairing is not supported for this TV.
     */
    UNSUPPORTED
}
