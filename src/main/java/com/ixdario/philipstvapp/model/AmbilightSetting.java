package com.ixdario.philipstvapp.model;

import com.ixdario.philipstvapp.ambilight.AmbilightMode;

import java.util.List;

/**
 * An Ambilight setting: a colour (hue, saturation, brightness, each 0..255) as the TV's
 * ambilight API carries it, or a style the TV supports, with its algorithms and its maximum
 * tuning and speed (/ambilight/supportedstyles).
 */
public final class AmbilightSetting {

    public int hue;
    public int saturation;
    public int brightness;

    public AmbilightMode mode;
    public List<String> algorithms;
    /** The labels of the style's choices: its algorithms. */
    public List<String> labels;
    public long maxTuning;
    public int speed;

    public AmbilightSetting() {
    }

    public AmbilightSetting(AmbilightMode mode, List<String> algorithms, long maxTuning, int maxSpeed) {
        this.mode = mode;
        this.algorithms = algorithms;
        this.labels = algorithms;
        this.maxTuning = maxTuning;
        this.speed = maxSpeed;
    }

    /** Whether the colour is black: hue, saturation and brightness all 0. */
    public final boolean isZero() {
        return hue == 0 && saturation == 0 && brightness == 0;
    }

    /** Whether no colour is set. */
    public final boolean isEmpty() {
        return isZero();
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof AmbilightSetting)) {
            return false;
        }
        AmbilightSetting other = (AmbilightSetting) object;
        return hue == other.hue && saturation == other.saturation && brightness == other.brightness
                && mode == other.mode && speed == other.speed;
    }

    @Override
    public final int hashCode() {
        return (hue * 256 + saturation) * 256 + brightness;
    }

    @Override
    public final String toString() {
        return mode != null ? "[Style:" + mode + ",Algorithms:" + algorithms + ",Speed:" + speed + "]"
                : "[H:" + hue + ",S:" + saturation + ",B:" + brightness + "]";
    }
}
