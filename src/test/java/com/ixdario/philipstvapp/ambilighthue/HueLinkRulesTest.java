/*
 * Runs the two Hue failure paths in one test. A search runs while no bridge is listening, then a
 * bridge is started and found, and linking is started without its button ever pressed. The search
 * address is set before the app starts, and the bridge starts only mid-test on that address. After
 * 31 s the screen must show the link failure and a retry button, and neither the bridge nor the TV
 * holds a user.
 */
package com.ixdario.philipstvapp.ambilighthue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Map;

import standin.hue.HueBridge;

/** The search and link paths that fail: no bridge on the network, a link button not pressed in time. */
@RunWith(RobolectricTestRunner.class)
public class HueLinkRulesTest {

    private PairedTv paired;
    /**
     * Null until the test starts a bridge mid-way, hence the null check in tearDown.
     */
    private HueBridge bridge;

    @Before
    public void setUp() throws Exception {
        // The app searches this address, where nothing listens yet.
        System.setProperty("hue.search", System.getProperty("tv.address", "127.0.0.1"));
        paired = PairedTv.start();
    }

    @After
    public void tearDown() {
        paired.stop();
        if (bridge != null) {
            bridge.stop();
        }
    }

    @Test
    public void noBridgeFoundThenLinkButtonNotPressedInTime() throws Exception {
        Screens.openMenu(paired.launcher, R.string.menu_ambilight_hue);
        paired.launcher.findViewById(R.id.rl_link).performClick();
        TextView status = (TextView) paired.launcher.findViewById(R.id.tvLinkStatus);
        // The status line shows alh_list_bridge once the empty search ends, and the bridge list
        // stays hidden.
        Screens.within("no bridge found", () -> paired.launcher.getString(R.string.alh_list_bridge).contentEquals(status.getText()));
        assertTrue(paired.launcher.findViewById(R.id.bridgeLV_hue).getVisibility() != View.VISIBLE);

        // The bridge starts on the same address the app searches, so a second search finds it.
        bridge = new HueBridge(InetAddress.getByName(System.getProperty("hue.search")), HueBridge.DEFAULT_PORT).start();
        paired.launcher.findViewById(R.id.rl_link).performClick();
        Screens.within("the bridge found", () -> ((ListView) paired.launcher.findViewById(R.id.bridgeLV_hue)).getChildCount() == 1);
        ListView bridges = (ListView) paired.launcher.findViewById(R.id.bridgeLV_hue);
        bridges.performItemClick(bridges.getChildAt(0), 0, 0);
        Screens.within("the link screen", () -> paired.launcher.findViewById(R.id.btn_link) != null);
        Button link = (Button) paired.launcher.findViewById(R.id.btn_link);
        // Linking starts but the bridge's button is never pressed, so no user may be created.
        link.performClick();
        Screens.passes(31); // the bridge asks for its button for 30 s

        assertEquals(paired.launcher.getString(R.string.alh_link_bridge_step_fail),
                ((TextView) paired.launcher.findViewById(R.id.txtVw_link_explain)).getText().toString());
        // The same button now offers a retry.
        assertEquals(paired.launcher.getString(R.string.player_retry), link.getText().toString());
        assertTrue(bridge.getUsers().isEmpty());
        // The TV's Hue set-up keeps an empty user name.
        assertEquals("", ((Map<?, ?>) paired.tv.ambilight.getHueConfig()).get("UserName_Encrypted"));
    }
}
