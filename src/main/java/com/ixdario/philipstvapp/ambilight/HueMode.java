package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;

import com.ixdario.philipstvapp.R;

/**
 * Supported algorithms for the Ambilight Hue mode.
 */
public enum HueMode {
    /**
     * Each label equals its constant name, so toString output round-trips through valueOf.
     */
    MANUAL_HUE("MANUAL_HUE"),
    AUTOMATIC_HUE("AUTOMATIC_HUE");

    private final String label;

    private HueMode(String string) {
        label = string;
    }

    /**
     * Gets the string value of this enum.
     */
    @Override
    public final String toString() {
        return label;
    }

    /**
     * Gets the translated string label for a given hue mode.
     * 
     * @param activity
     *            Activity required for getting the string resource.
     * @param hueModeString
     *            Internal string name for the mode.
     * @return The label for the mode.
     */
    public static String getLabel(Activity activity, String hueModeString) {

        String modeName = hueModeString;
        final HueMode hueMode;
        try {
            // A null or unknown name is returned unchanged, possibly null, instead of a translated
            // label.
            hueMode = HueMode.valueOf(hueModeString);
        } catch (IllegalArgumentException | NullPointerException e) {
            return modeName;
        }
        switch (hueMode) {
        case MANUAL_HUE:
            modeName = activity.getResources().getString(R.string.al_manual_hue);
            break;

        case AUTOMATIC_HUE:
            modeName = activity.getResources().getString(R.string.al_automatic_hue);
            break;
        default:
            break;
        }

        return modeName;
    }
}
