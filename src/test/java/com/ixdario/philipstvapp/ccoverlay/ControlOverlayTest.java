package com.ixdario.philipstvapp.ccoverlay;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control overlays of the remote screen's bar: each opens on the TV's value and sets the TV. */
@RunWith(RobolectricTestRunner.class)
public class ControlOverlayTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** The text of the row a control of the bar shows. */
    static String shown(View control) {
        ViewGroup list = (ViewGroup) control;
        // Returns "" unless the control shows exactly one TextView row. A wait on it therefore
        // passes only on a single, settled row.
        return list.getChildCount() == 1 && list.getChildAt(0) instanceof TextView
                ? ((TextView) list.getChildAt(0)).getText().toString() : "";
    }

    /** The text the overlay shown has on its banner. */
    String banner() {
        View text = paired.launcher.findViewById(R.id.text);
        // null while no overlay banner text is shown.
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    /**
     * The remote screen's volume and channel controls show the TV's; a tap opens their overlay on the TV's value,
     * a drag in it sets the TV, and the control shows the value the TV took once the overlay closes.
     */
    @Test
    public void volumeAndChannelOverlaysSetTheTv() throws Exception {
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        Screens.within("the remote screen", () -> paired.launcher.findViewById(R.id.middle_cc_list) != null);
        View volume = paired.launcher.findViewById(R.id.left_cc_list);
        View channel = paired.launcher.findViewById(R.id.middle_cc_list);
        // The TV starts on volume 15 and preset 1.
        Screens.within("the TV's volume and channel", () -> "15".equals(shown(volume)) && "1".equals(shown(channel)));
        Screens.passes(1);
        // Still 15 after more passes, so opening the remote screen did not change the TV's volume.
        assertEquals(15, paired.tv.getVolume());

        Screens.tapCenter(volume);
        Screens.within("the volume overlay on the TV's volume", () -> "15".equals(banner()));
        Screens.chooseInOverlay(paired.launcher, -48);
        // The waits check only that the value changed, so any choice other than the current one
        // passes.
        Screens.within("a new volume on the TV", () -> paired.tv.getVolume() != 15);
        Screens.within("the bar showing it", () -> String.valueOf(paired.tv.getVolume()).equals(shown(volume)));

        Screens.tapCenter(channel);
        // The channel overlay's banner shows the channel's name, not its preset.
        Screens.within("the channel overlay on the TV's channel", () -> "TV One".equals(banner()));
        Screens.chooseInOverlay(paired.launcher, -48);
        Screens.within("a new channel on the TV", () -> paired.tv.getCurrentCcid() != 501);
        Screens.within("the bar showing it",
                () -> String.valueOf(paired.tv.getCurrentCcid() - 500).equals(shown(channel)));
    }

    /** Below the lowest volume the overlay reads Muted: the TV goes to volume 0, which the bar shows. */
    @Test
    public void volumeBelowItsLowestReadsMuted() throws Exception {
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        Screens.within("the remote screen", () -> paired.launcher.findViewById(R.id.left_cc_list) != null);
        View volume = paired.launcher.findViewById(R.id.left_cc_list);
        Screens.within("the TV's volume", () -> "15".equals(shown(volume)));
        Screens.tapCenter(volume);
        Screens.within("the volume overlay", () -> "15".equals(banner()));
        View list = paired.launcher.findViewById(R.id.list);
        // The long drag carries the list past its lowest volume, where the subtitle reads Muted.
        Screens.drag(list, list.getWidth() / 2f, list.getHeight() / 2f, 0, 2000);
        assertEquals(paired.launcher.getString(R.string.cxc_muted),
                ((TextView) paired.launcher.findViewById(R.id.subtitle)).getText().toString());
        Screens.passes(4);
        // Muted sets the TV to volume 0, and the bar then shows "0".
        assertEquals(0, paired.tv.getVolume());
        assertEquals("0", shown(volume));
    }
}
