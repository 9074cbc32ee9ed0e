package com.ixdario.philipstvapp.ambilighthue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.hue.HueBridge;

/**
 * Ambilight+Hue from the home menu's entry: the Hue bridge stand-in (on this test's address, port 80) is found,
 * linked with its link button pressed, its bulbs listed and two chosen; the TV's Hue set-up follows and the TV
 * drives the chosen bulbs; at a later start the stored bridge is connected again.
 */
@RunWith(RobolectricTestRunner.class)
public class AmbilightHueTest {

    /**
     * The paired app and TV, created anew in setUp for each test.
     */
    private PairedTv paired;
    /**
     * Answers the app's Hue requests and lets the test read its users and light states.
     */
    private HueBridge bridge;

    @Before
    public void setUp() throws Exception {
        String address = System.getProperty("tv.address", "127.0.0.1");
        // The bridge listens before the app starts, so the app's first search can find it.
        bridge = new HueBridge(InetAddress.getByName(address), HueBridge.DEFAULT_PORT).start();
        // Set before PairedTv.start, so the app starts with this address to search.
        System.setProperty("hue.search", address); // where the Hue SDK's search asks
        paired = PairedTv.start();
    }

    @After
    public void tearDown() {
        paired.stop();
        bridge.stop();
    }

    /**
     * Before the link button is pressed, link requests must leave the bridge without users. After
     * the press, the same button turns into Next.
     */
    @Test
    public void bridgeFoundLinkedAndChosenBulbsFollowTheTv() throws Exception {
        Screens.openMenu(paired.launcher, R.string.menu_ambilight_hue);
        paired.launcher.findViewById(R.id.rl_link).performClick();
        Screens.within("the bridge found", () -> ((ListView) paired.launcher.findViewById(R.id.bridgeLV_hue)).getChildCount() == 1);
        ListView bridges = (ListView) paired.launcher.findViewById(R.id.bridgeLV_hue);
        assertEquals(bridge.getMac(), ((TextView) bridges.getChildAt(0).findViewById(R.id.txt_bulb_mac)).getText().toString());

        bridges.performItemClick(bridges.getChildAt(0), 0, 0);
        Screens.within("the link screen", () -> paired.launcher.findViewById(R.id.btn_link) != null);
        paired.launcher.findViewById(R.id.btn_link).performClick();
        Screens.passes(2);
        // Two seconds of link attempts with the button unpressed must create no user.
        assertTrue("no user before the link button is pressed", bridge.getUsers().isEmpty());
        bridge.pressLinkButton();
        // The link button is reused; its text switching to Next shows the link succeeded.
        Button next = (Button) paired.launcher.findViewById(R.id.btn_link);
        Screens.within("the bridge linked", () -> paired.launcher.getString(R.string.cxc_next).contentEquals(next.getText()));
        String user = bridge.getUsers().keySet().iterator().next();
        // The single bridge user must match the user name in the TV's Hue config.
        assertEquals(user, ((Map<?, ?>) paired.tv.ambilight.getHueConfig()).get("UserName_Encrypted"));

        next.performClick();
        // The list is expected to have one row more than the bridge has bulbs. Row 0 is not a
        // bulb, which is why rows 1 and 2 are the first two bulbs chosen below.
        Screens.within("the bulbs listed", () -> paired.launcher.findViewById(R.id.bridgeELV_hue) != null && ((ExpandableListView)
                paired.launcher.findViewById(R.id.bridgeELV_hue)).getChildCount() == 1 + HueBridge.LIGHT_NAMES.length);
        ExpandableListView bulbs = (ExpandableListView) paired.launcher.findViewById(R.id.bridgeELV_hue);
        bulbs.getChildAt(1).findViewById(R.id.item_file_sharing_toggle_button).performClick();
        bulbs.getChildAt(2).findViewById(R.id.item_file_sharing_toggle_button).performClick();
        paired.launcher.onBackPressed(); // leaving the bulbs writes the TV's Hue set-up

        // Polls until the TV's "Lamps" list is filled, then checks bridge MAC, IP and exactly the
        // two chosen lamps.
        Screens.within("the TV's Hue set-up", () -> !((List<?>) hue().get("Lamps")).isEmpty());
        assertEquals(bridge.getMac(), hue().get("Bridge"));
        assertEquals(bridge.getAddress().getHostAddress(), hue().get("IP"));
        assertEquals(2, ((List<?>) hue().get("Lamps")).size());
        // Bulbs "1" and "2" are the two toggled above. Boolean.TRUE.equals also treats a missing
        // "on" as off.
        Screens.within("the chosen bulbs on", () -> Boolean.TRUE.equals(bridge.getLightState("1").get("on"))
                && Boolean.TRUE.equals(bridge.getLightState("2").get("on")));
        assertFalse(Boolean.TRUE.equals(bridge.getLightState("3").get("on")));
        // Exact equality: the bulb's hue must be the TV pixel's hue, scaled and rounded as tvHue
        // does.
        Screens.within("the bulbs in the TV's colour", () -> bulbHue("1") == tvHue());

        paired.tv.pressKey("ChannelStepUp"); // another picture: the bulbs follow
        Screens.within("the bulbs in the TV's new colour", () -> bulbHue("2") == tvHue());
    }

    /**
     * A second start, an earlier one having linked the bridge: the TV keeps its Hue set-up, the phone the bridge's
     * address and user; the search connects to that bridge, whose bulbs are listed without linking again.
     */
    @Test
    public void secondStartConnectsToTheStoredBridge() throws Exception {
        // Creates a bridge user as an earlier start would have done: button pressed, then a POST
        // to /api with a device type.
        String address = bridge.getAddress().getHostAddress();
        bridge.pressLinkButton();
        HttpURLConnection link = (HttpURLConnection) new URL("http://" + address + "/api").openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        link.setDoOutput(true);
        link.getOutputStream().write("{\"devicetype\":\"ANDROID_DEVICE\"}".getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request, so the user exists after this line.
        link.getInputStream().close();
        String user = bridge.getUsers().keySet().iterator().next();
        // The TV's Hue set-up and the phone's stored IP and user must both be in place before the
        // Hue screen opens.
        paired.tv.ambilight.setHueSetUp(user, bridge.getMac(), address);
        Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_IP, address);
        Preferences.putString(SettingKey.STRING_HUE_LAST_CONNECTED_USERNAME, AppUtils.encrypt(user));

        Screens.openMenu(paired.launcher, R.string.menu_ambilight_hue);
        paired.launcher.findViewById(R.id.rl_link).performClick();
        // The app's bridge model gets an access point from the stored address and user, without a
        // link button press.
        Screens.within("the stored bridge connected", () -> AppEngine.getInstance().bridgeModel.getAccessPoint() != null);
        Screens.within("the bridge found", () -> ((ListView) paired.launcher.findViewById(R.id.bridgeLV_hue)).getChildCount() == 1);
        ListView bridges = (ListView) paired.launcher.findViewById(R.id.bridgeLV_hue);
        bridges.performItemClick(bridges.getChildAt(0), 0, 0);
        Screens.within("the bulbs listed", () -> paired.launcher.findViewById(R.id.bridgeELV_hue) != null && ((ExpandableListView)
                paired.launcher.findViewById(R.id.bridgeELV_hue)).getChildCount() == 1 + HueBridge.LIGHT_NAMES.length);
        // Still one user: reconnecting reused the stored user and did not link again.
        assertEquals(1, bridge.getUsers().size());
    }

    private long bulbHue(String id) {
        // The bridge keeps each light's state as a map; "hue" is read as a Number.
        return ((Number) bridge.getLightState(id).get("hue")).longValue();
    }

    /** The Hue hue (0..65535) of the TV's colour where the bulbs are placed: right side, bottom. */
    private long tvHue() {
        Map<?, ?> pixel = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) paired.tv.ambilight.getColors()).get("right")).get("3");
        // RGBtoHSB gives hue as a fraction 0..1, scaled to Hue's 0..65535. For example, (0,255,0)
        // has hue 1/3 and becomes round(21845.0) = 21845, and (255,0,0) becomes 0.
        float[] hsb = java.awt.Color.RGBtoHSB(((Number) pixel.get("r")).intValue(), ((Number) pixel.get("g")).intValue(),
                ((Number) pixel.get("b")).intValue(), null);
        return Math.round(hsb[0] * 65535);
    }

    private Map<?, ?> hue() {
        // The TV's Hue config, read anew on each call so waits see its latest state.
        return (Map<?, ?>) paired.tv.ambilight.getHueConfig();
    }
}
