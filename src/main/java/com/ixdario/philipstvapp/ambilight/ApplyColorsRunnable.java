/*
 * Captures a LoungeLightFragment and four RgbColor values so that
 * LoungeLightFragment.applyTvColors can be run later as a Runnable.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.request.RgbColor;

/**
 * Used to apply Ambilight colors on the UI.
 */
final class ApplyColorsRunnable implements Runnable {

    final RgbColor color1;
    final RgbColor color2;
    final RgbColor color3;
    final RgbColor color4;
    final LoungeLightFragment fragment;

    ApplyColorsRunnable(LoungeLightFragment fragment, RgbColor rgbcolor, RgbColor rgbcolor1,
            RgbColor rgbcolor2, RgbColor rgbcolor3) {
        this.fragment = fragment;
        color1 = rgbcolor;
        color2 = rgbcolor1;
        color3 = rgbcolor2;
        color4 = rgbcolor3;
    }

    public final void run() {
        // Colours are passed in constructor order, unlike ApplyColorsToTvRunnable, which swaps the
        // last two.
        LoungeLightFragment.applyTvColors(fragment, color1, color2, color3, color4);
    }
}
