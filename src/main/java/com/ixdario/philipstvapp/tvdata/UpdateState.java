package com.ixdario.philipstvapp.tvdata;

/**
 * State of a data update.
 */
public enum UpdateState {
    /**
     * Declaration order fixes ordinal() and compareTo for these values.
     */
    IDLE,
    FULL_UPDATE,
    STARTING,
    READY,
    ERROR
}
