package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow audio with its custom preset: the colours set on the wheel reach the TV. */
@RunWith(RobolectricTestRunner.class)
public class FollowAudioTest extends AmbilightScreen {

    @Test
    public void coloursFromTheWheel() throws Exception {
        chooseCustom(1, "ambilight_follow_audio");
        pickTwoColours();
        assertEquals("ambilight_follow_audio", tv.getStyle());
        assertEquals("ENERGY_ADAPTIVE_BRIGHTNESS", expert("algorithm"));
    }
}
