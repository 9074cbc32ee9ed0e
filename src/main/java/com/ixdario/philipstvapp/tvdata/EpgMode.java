/*
 * Names the four EPG sources, each with a lowercase label for lookup by string, plus null-tolerant
 * identity checks.
 */
package com.ixdario.philipstvapp.tvdata;

public enum EpgMode {
    EPG_BROADCAST("broadcast"),
    EPG_IP("ip"),
    EPG_ONE("one"),
    NO_EPG("no_epg");
    
    public final String label;
    
    private EpgMode(String value) {
        label = value;
    }
    
    /**
     * Matching ignores case, so "IP" yields EPG_IP; an unknown or null label returns null.
     */
    public static EpgMode fromLabel(String label) {
        for (EpgMode mode : values()) {
            if (mode.label.equalsIgnoreCase(label)) {
                return mode;
            }
        }

        return null;
    }

    /**
     * Uses reference comparison, so a null mode simply returns false here and in the three checks
     * below.
     */
    public static boolean isBroadcast(EpgMode epgMode) {
        return epgMode == EPG_BROADCAST;
    }

    public static boolean isIp(EpgMode epgMode) {
        return epgMode == EPG_IP;
    }

    public static boolean isOne(EpgMode epgMode) {
        return epgMode == EPG_ONE;
    }

    public static boolean isNoEpg(EpgMode epgMode) {
        return epgMode == NO_EPG;
    }
}
