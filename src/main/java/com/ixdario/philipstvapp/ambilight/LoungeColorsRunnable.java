/*
 * Paints four TV colours onto the lounge view's FourColorGradient and tints the top bar and the
 * Ambilight button to match. The fragment's busy flag is the shared state: while it is set, the
 * run changes nothing, so other work can hold the screen without these colour updates replacing
 * it.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Color;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.request.RgbColor;
import com.ixdario.philipstvapp.widgets.FourColorGradient;
import com.ixdario.philipstvapp.widgets.VerticalList;

/**
 * Shows the given TV colors in the lounge light view.
 */
final class LoungeColorsRunnable implements Runnable {

    final RgbColor color1;
    final RgbColor color2;
    final RgbColor color3;
    final RgbColor color4;
    final LoungeLightFragment fragment;

    LoungeColorsRunnable(LoungeLightFragment fragment, RgbColor rgbcolor, RgbColor rgbcolor1,
            RgbColor rgbcolor2, RgbColor rgbcolor3) {
        this.fragment = fragment;
        color1 = rgbcolor;
        color2 = rgbcolor1;
        color3 = rgbcolor2;
        color4 = rgbcolor3;
    }

    public final void run() {
        // The gradient is looked up before the busy check, so the fragment must still have a view
        // even when nothing is painted.
        FourColorGradient fourcolorgradient =
                (FourColorGradient) fragment.getView().findViewById(R.id.ambilight_launcher_layout);
        // Only update while not busy
        if (!fragment.busy) {
            fourcolorgradient.setVisibility(0);
            fragment.statusText.setText(
                    fragment.getResources().getString(R.string.al_tv_colors));
            fourcolorgradient.enableRoundedClip();
            fourcolorgradient.setGradientColors(color1, color2, color3, color4);
            String tag = LoungeLightFragment.TAG;
            try {
                // The top bar takes the second colour and the Ambilight button the third, each
                // fully opaque; for example, red 10, green 20, blue 30 becomes argb(255, 10, 20,
                // 30).
                fragment.activity.topBar.setBackgroundColor(
                        Color.argb(0xff, color2.red, color2.green, color2.blue));
                VerticalList verticallist =
                        (VerticalList) fragment.getView()
                                .findViewById(R.id.ambilight_button);
                fragment.ambilightControl.backgroundColor =
                        Color.argb(0xff, color3.red, color3.green,
                                color3.blue);
                verticallist.refresh();
            } catch (Exception exception) {
                String s1 = LoungeLightFragment.TAG;
                (new StringBuilder("getColorFromWheel:")).append(exception.getMessage());
                return;
            }
        } else {
            String s2 = LoungeLightFragment.TAG;
        }
    }
}
