/*
 * Chooses a preset, then brightness, then saturation, each in its overlay, and waits for each to
 * reach the TV; then it taps the second mode card. Screens.settled runs after each step before the
 * next control is used.
 */
package com.ixdario.philipstvapp.ambilight;

import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mode chosen on its card, a preset, brightness and saturation in their overlays: the TV's menu follows. */
@RunWith(RobolectricTestRunner.class)
public class AmbilightModeTest extends AmbilightScreen {

    @Test
    public void modePresetBrightnessAndSaturation() throws Exception {
        HorizontalListView modes = openAmbilight();

        paired.launcher.findViewById(R.id.btn_presets).performClick();
        Screens.chooseInOverlay(paired.launcher, -48);
        // Only a change away from STANDARD is awaited. The preset then read from the TV is what
        // the first card's label must show, ignoring case.
        Screens.within("a preset chosen on the TV", () -> !"STANDARD".equals(tv.getPreset("ambilight_follow_video")));
        String preset = tv.getPreset("ambilight_follow_video");
        TextView shown = (TextView) modes.getChildAt(0).findViewById(R.id.sub_label);
        Screens.within("the preset on the card", () -> preset.equalsIgnoreCase(shown.getText().toString()));
        Screens.settled(paired);

        int brightness = tv.getBrightness();
        paired.launcher.findViewById(R.id.btn_brightness).performClick();
        Screens.chooseInOverlay(paired.launcher, 32);
        // The positive overlay offset must lower the brightness below its earlier value; the
        // negative one below must lift saturation above 0.
        Screens.within("the brightness on the TV", () -> tv.getBrightness() < brightness);
        Screens.settled(paired);
        paired.launcher.findViewById(R.id.btn_saturation).performClick();
        Screens.chooseInOverlay(paired.launcher, -32);
        Screens.within("the saturation on the TV", () -> tv.getSaturation() > 0);
        Screens.settled(paired);

        tapCard(modes, 1, "ambilight_follow_audio");
    }
}
