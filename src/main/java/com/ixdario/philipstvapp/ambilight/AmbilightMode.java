package com.ixdario.philipstvapp.ambilight;

public enum AmbilightMode {

    /**
     * Ambilight is switched off
     */
    OFF("OFF"),

    /**
     * Ambilight follows the on screen content.
     */
    FOLLOW_VIDEO("FOLLOW_VIDEO"),

    /**
     * Ambilight effects are based on the audio signal
     */
    FOLLOW_AUDIO("FOLLOW_AUDIO"),

    /**
     * Ambilight follows a configured color
     */
    FOLLOW_COLOR("FOLLOW_COLOR");

    private final String value;

    private AmbilightMode(String value) {
        this.value = value;
    }

    /**
     * toString returns the stored value, which matches the constant name, so
     * valueOf(mode.toString()) gives the same constant back.
     */
    @Override
    public final String toString() {
        return value;
    }


}
