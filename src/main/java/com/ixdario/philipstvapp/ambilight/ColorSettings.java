package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

/**
 * Model class for holding all the color Settings of the Styles.
 */
public final class ColorSettings {
    AmbilightSetting hueColor;

    AmbilightSetting colorDelta;

    /**
     * Speed of the ambilight hue style.
     */
    int speed;

    /**
     * Hue Style algorithm.
     */
    HueMode algorithm;

    public ColorSettings() {
        // New settings start as MANUAL_HUE, so toJson can always call algorithm.toString().
        algorithm = HueMode.MANUAL_HUE;
    }

    @Override
    public final boolean equals(Object obj) {
        super.equals(obj);
        ColorSettings settings2 = (ColorSettings) obj;
        boolean result = false;

        // Only hueColor and colorDelta are compared, and speed and algorithm are ignored. A null
        // hueColor or colorDelta on this side never equals anything.
        if (null == settings2) {
            // nothing to compare with
        } else if (hueColor != null && hueColor.equals(settings2.hueColor)) {
            if (colorDelta != null && colorDelta.equals(settings2.colorDelta)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int result = 157697;
        return result;
    }
}
