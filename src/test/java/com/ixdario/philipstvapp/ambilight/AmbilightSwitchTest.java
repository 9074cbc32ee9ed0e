/*
 * Clicks the switch on the home menu's menu_ambilight row twice. The first click must turn the TV
 * off with style ambilight_off; the second must turn it on again with ambilight_follow_video.
 */
package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.opensource.widgets.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ambilight on and off from the switch of the home menu's Ambilight entry. */
@RunWith(RobolectricTestRunner.class)
public class AmbilightSwitchTest extends AmbilightScreen {

    /**
     * Looked up again for each click, and returned only once the row exists and its switch is
     * enabled.
     */
    private Switch menuSwitch() throws InterruptedException {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String ambilight = paired.launcher.getString(R.string.menu_ambilight);
        PairedTv.waitUntil("the Ambilight switch", () -> Screens.row(menu, ambilight) >= 0 && menu.getChildAt(
                Screens.row(menu, ambilight)).findViewById(R.id.item_file_sharing_toggle_button).isEnabled());
        // The row index from Screens.row is used as a child index of the list.
        return (Switch) menu.getChildAt(Screens.row(menu, ambilight)).findViewById(R.id.item_file_sharing_toggle_button);
    }

    @Test
    public void switchTurnsAmbilightOffAndOn() throws Exception {
        menuSwitch().performClick();
        Screens.within("Ambilight off", () -> !tv.isOn());
        assertEquals("ambilight_off", tv.getStyle());
        Screens.settled(paired);

        menuSwitch().performClick();
        Screens.within("Ambilight on", tv::isOn);
        assertEquals("ambilight_follow_video", tv.getStyle());
    }
}
