package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdario.philipstvapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom preset makes the style, colour and speed controls work and the TV take expert settings; a preset
 * of the TV's menu chosen after it gives the TV its menu back and makes those controls inactive.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetRulesTest extends AmbilightScreen {

    @Test
    public void menuPresetAfterCustomEndsExpertSettings() throws Exception {
        chooseCustom(2, "ambilight_follow_color");
        // The custom preset switches the TV to expert mode.
        assertEquals("expert", tv.getMode());

        tapControl(R.string.al_cxc_presets);
        Screens.chooseInOverlay(paired.launcher, 48); // back among the TV's presets
        // A menu preset drops the expert settings and returns the TV to internal mode.
        Screens.within("the TV's menu preset", () -> tv.getExpertSettings() == null);
        assertEquals("internal", tv.getMode());
        Screens.settled(paired);

        tapControl(R.string.al_cxc_styles); // inactive now: no overlay
        // One pass gives an overlay time to open. None appears, as the control is inactive.
        Screens.passes(1);
        assertNull(paired.launcher.findViewById(R.id.list));
    }
}
