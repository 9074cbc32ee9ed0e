package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow audio with its custom preset: the colours set on the wheel, and one dragged, reach the TV. */
@RunWith(RobolectricTestRunner.class)
public class FollowAudioTest extends AmbilightScreen {

    @Test
    public void coloursFromTheWheel() throws Exception {
        // Card 1 is follow audio.
        chooseCustom(1, "ambilight_follow_audio");
        pickTwoColours();
        String placed = expertColor("color", "hue");
        Screens.dragPicker(paired.launcher);
        Screens.within("the dragged colour on the TV", () -> !placed.equals(expertColor("color", "hue")));
        assertEquals("ambilight_follow_audio", tv.getStyle());
        // Changing colours leaves the algorithm of the audio preset in place.
        assertEquals("ENERGY_ADAPTIVE_BRIGHTNESS", expert("algorithm"));
    }
}
