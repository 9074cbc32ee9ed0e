package com.ixdario.philipstvapp.model;

/**
 * The state of the lounge light as the TV reports it and the app sends it:
 * base colour, colour delta, speed and mode.
 */
public final class StatusText {
    public AmbilightSetting color;
    public AmbilightSetting delta;
    public int speed;
    public String mode;

    @Override
    public final String toString() {
        return "[Color:" + color + ",Delta:" + delta + ",Speed:" + speed + ",Mode:" + mode + "]";
    }
}
