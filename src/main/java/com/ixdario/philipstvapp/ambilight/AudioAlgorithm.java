/*
 * Lists the audio-driven Ambilight algorithms. Each carries the exact name string that toString
 * returns and that stored or JSON values are passed back through valueOf. getLocalizedName maps
 * such a name to a string resource for display. isKnown checks a name against every label,
 * ignoring case.
 */
package com.ixdario.philipstvapp.ambilight;

import android.app.Activity;

import com.ixdario.philipstvapp.R;

public enum AudioAlgorithm {

    /**
     * Energy based, changes brightness
     */
    ENERGY_ADAPTIVE_BRIGHTNESS("ENERGY_ADAPTIVE_BRIGHTNESS"),

    /**
     * Energy based, changes colors
     */
    ENERGY_ADAPTIVE_COLORS("ENERGY_ADAPTIVE_COLORS"),

    /**
     * VU meter
     */
    VU_METER("VU_METER"),

    /**
     * Frequency spectrum analyzer
     */
    SPECTRUM_ANALYZER("SPECTRUM_ANALYZER"),

    KNIGHT_RIDER_CLOCKWISE("KNIGHT_RIDER_CLOCKWISE"),

    KNIGHT_RIDER_ALTERNATING("KNIGHT_RIDER_ALTERNATING"),

    RANDOM_PIXEL_FLASH("RANDOM_PIXEL_FLASH"),

    STROBO("STROBO"),

    STROBE("STROBE"),

    PARTY("PARTY");

    /**
     * Every label equals its constant's name, so toString output fed to valueOf returns the same
     * constant.
     */
    private final String label;
    private AudioAlgorithm(String label) { this.label = label; }

    /** @return The localized name of the audio algorithm, or the key itself if it has none.*/

    public static String getLocalizedName(Activity activity,String key) {

        final AudioAlgorithm algorithm;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. Both return the key unchanged, so null input returns null.
            algorithm = valueOf(key);
        } catch (IllegalArgumentException | NullPointerException e) {
            return key;
        }
        // STROBE has no case here, so like the default branch it returns its own name "STROBE".
        switch (algorithm){
            case ENERGY_ADAPTIVE_BRIGHTNESS :
                key =  activity.getResources().getString(R.string.al_energy_adaptive_brightness);
                break;
            case ENERGY_ADAPTIVE_COLORS:
                key =  activity.getResources().getString(R.string.al_energy_adaptive_colors);
                break;
            case VU_METER:
                key =  activity.getResources().getString(R.string.al_vu_meter);
                break;
            case KNIGHT_RIDER_CLOCKWISE:
                key =  activity.getResources().getString(R.string.al_knight_rider_clockwise);
                break;
            case KNIGHT_RIDER_ALTERNATING:
                key =  activity.getResources().getString(R.string.al_knight_rider_alternating);
                break;
            case RANDOM_PIXEL_FLASH:
                key =  activity.getResources().getString(R.string.al_random_pixel_flash);
                break;
            case SPECTRUM_ANALYZER:
                key =  activity.getResources().getString(R.string.al_spectrum_analyzer);
                break;
            case STROBO:
                key =  activity.getResources().getString(R.string.al_strobo);
                break;
            case PARTY:
                key =  activity.getResources().getString(R.string.al_party);
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Linear scan over all constants. The check ignores case, so "vu_meter" counts as known.
     * equalsIgnoreCase(null) is false, so a null argument returns false.
     */
    public static boolean isKnown(String data) {

        boolean result = false;
        AudioAlgorithm[] algorithmArr = AudioAlgorithm.values();

        for (AudioAlgorithm i : algorithmArr) {
            if (i.toString().equalsIgnoreCase(data)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public final String toString() {
        return label;
    }
}
