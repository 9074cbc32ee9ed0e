/*
 * Checks that the first mode card repaints with the TV's colours. The card's top-left gradient
 * colour is read by reflection and compared with the TV's left-side pixel 3. This happens once
 * after the mode is chosen and again after a channel change on the TV.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Color;
import android.graphics.LinearGradient;

import com.ixdario.philipstvapp.widgets.FourColorGradient;
import com.ixdario.philipstvapp.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** The colours the TV shows are read every second and drawn on the chosen mode's card. */
@RunWith(RobolectricTestRunner.class)
public class LiveColoursTest extends AmbilightScreen {

    @Test
    public void tvColoursShowOnTheModeCard() throws Exception {
        HorizontalListView modes = openAmbilight();
        // Card 2 is tapped first, so the tap on card 0 really changes the mode.
        tapCard(modes, 2, "ambilight_follow_color");
        tapCard(modes, 0, "ambilight_follow_video");
        FourColorGradient card = (FourColorGradient) modes.getChildAt(0);
        Screens.within("the TV's colours on the card", () -> topLeft(card) == tvPixel("left", "3"));

        paired.tv.pressKey("ChannelStepUp"); // another picture on the TV
        int before = topLeft(card);
        // The colour must both differ from the one before the key press and match the TV again.
        Screens.within("the new colours on the card", () -> topLeft(card) != before && topLeft(card) == tvPixel("left", "3"));
    }

    /** The first colour of the card's top-left gradient (the TV's left side, top pixel), 0 when none. */
    private static int topLeft(FourColorGradient card) {
        try {
            Field shader = FourColorGradient.class.getDeclaredField("shaderTopLeft");
            shader.setAccessible(true);
            LinearGradient gradient = (LinearGradient) shader.get(card);
            if (gradient == null) {
                return 0;
            }
            // mColorLongs holds the gradient's colours as longs; Color.valueOf turns the first one
            // back into an ARGB int.
            Field colors = LinearGradient.class.getDeclaredField("mColorLongs");
            colors.setAccessible(true);
            return Color.valueOf(((long[]) colors.get(gradient))[0]).toArgb();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int tvPixel(String side, String index) {
        // The TV's colours are nested maps: side, then a string index, then r, g and b as numbers.
        Map<?, ?> pixel = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) tv.getColors()).get(side)).get(index);
        return Color.rgb(((Number) pixel.get("r")).intValue(), ((Number) pixel.get("g")).intValue(),
                ((Number) pixel.get("b")).intValue());
    }
}
