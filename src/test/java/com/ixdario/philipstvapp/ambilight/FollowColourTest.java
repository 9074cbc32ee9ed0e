package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixdario.philipstvapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Follow colour with its custom preset: a style and its speed in the control bar, the colours placed on the wheel,
 * one of them dragged.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowColourTest extends AmbilightScreen {

    @Test
    public void styleSpeedAndColoursFromTheWheel() throws Exception {
        chooseCustom(2, "ambilight_follow_color");
        tapControl(R.string.al_cxc_styles);
        Screens.chooseInOverlay(paired.launcher, -100);
        Screens.within("the style on the TV", () -> "AUTOMATIC_HUE".equals(expert("algorithm")));

        View controls = paired.launcher.findViewById(R.id.ambilight_cc);
        // Swipes from 10 px inside the right edge leftwards across the bar, staying 10 px inside
        // the bar, to reach the bar's second page.
        Screens.drag(controls, controls.getWidth() - 10, controls.getHeight() / 2f, -controls.getWidth() + 20, 0);
        Screens.passes(1); // the bar's second page: speed
        tapControl(R.string.al_speed);
        Screens.chooseInOverlay(paired.launcher, -32);
        // The speed must move off "1".
        Screens.within("the speed on the TV", () -> !"1".equals(expert("speed")));
        // Setting the speed leaves the chosen style in place.
        assertEquals("AUTOMATIC_HUE", expert("algorithm"));

        // Swipes the other way, back to the first page.
        Screens.drag(controls, 10, controls.getHeight() / 2f, controls.getWidth() - 20, 0);
        Screens.passes(1); // back to the first page: colour
        pickTwoColours();
        String placed = expertColor("color", "hue");
        Screens.dragPicker(paired.launcher);
        Screens.within("the dragged colour on the TV", () -> !placed.equals(expertColor("color", "hue")));
        assertEquals("ambilight_follow_color", tv.getStyle());
        assertEquals("AUTOMATIC_HUE", expert("algorithm"));
    }
}
