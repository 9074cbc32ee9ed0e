/*
 * Power states of a device, each carrying the text label that fromLabel matches.
 */
package com.ixdario.philipstvapp.tvdata;

public enum PowerState {
    NOT_AVAILABLE(""),
    STANDBY("Standby"),
    ON("On");
    
    final String label;

    PowerState(String label) {
        this.label = label;
    }

    /**
     * Matches exactly and case-sensitively, so "Standby" gives STANDBY and "On" gives ON. Anything
     * else, such as "on" or null, gives NOT_AVAILABLE.
     */
    public static PowerState fromLabel(String label) {
        return STANDBY.label.equals(label) ? STANDBY : ON.label.equals(label) ? ON : NOT_AVAILABLE;
    }
}
