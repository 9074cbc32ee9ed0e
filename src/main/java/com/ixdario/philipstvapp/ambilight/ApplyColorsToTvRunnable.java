/*
 * Captures four colours and, when run, paints them onto the gradient view of the fragment's mode
 * adapter. Nothing happens if the adapter has no gradient view yet.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.request.RgbColor;

/**
 * Applies the new colors to the mode adapter's gradient view, if available.
 */
final class ApplyColorsToTvRunnable implements Runnable {

    final AmbilightFragment fragment;
    final RgbColor color1;
    final RgbColor color2;
    final RgbColor color3;
    final RgbColor color4;

    ApplyColorsToTvRunnable(AmbilightFragment fragment, RgbColor rgbcolor, RgbColor rgbcolor1,
            RgbColor rgbcolor2, RgbColor rgbcolor3) {
        this.fragment = fragment;
        color1 = rgbcolor;
        color2 = rgbcolor1;
        color3 = rgbcolor2;
        color4 = rgbcolor3;
    }

    public final void run() {
        AmbilightModeAdapter ambilightmodeadapter = fragment.modeAdapter;
        RgbColor rgbcolor = color1;
        RgbColor rgbcolor1 = color2;
        RgbColor rgbcolor2 = color3;
        RgbColor rgbcolor3 = color4;
        if (ambilightmodeadapter.gradientView != null) {
            // The third and fourth colours are swapped, so constructor order (a, b, c, d) reaches
            // the view as (a, b, d, c).
            ambilightmodeadapter.gradientView.setGradientColors(rgbcolor, rgbcolor1, rgbcolor3, rgbcolor2);
            ambilightmodeadapter.gradientView.enableRoundedClip();
        }
    }
}
