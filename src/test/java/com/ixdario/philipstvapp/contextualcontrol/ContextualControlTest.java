package com.ixdario.philipstvapp.contextualcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ambilight.Screens;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contextual controls: the TV's player shows those for what the TV does, in pages swiped by the user. */
@RunWith(RobolectricTestRunner.class)
public class ContextualControlTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** The names of the controls on the page of the bar in view. */
    static List<String> shown(ViewGroup bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View page = bar.getChildAt(i);
            // Only the page whose left edge lies within the bar's width is in view; pages scrolled
            // off to either side are skipped.
            if (page.getLeft() >= 0 && page.getLeft() < bar.getWidth()) {
                for (int id : new int[] {R.id.left_cc_name, R.id.middle_cc_name, R.id.right_cc_name}) {
                    TextView name = (TextView) page.findViewById(id);
                    // Hidden or empty name slots are left out, so a page with fewer than three
                    // controls yields fewer names.
                    if (name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
                        names.add(name.getText().toString());
                    }
                }
            }
        }
        return names;
    }

    /**
     * Resolves string ids in the given order, so the result can be compared with shown() as a
     * list.
     */
    List<String> names(int... texts) {
        List<String> names = new ArrayList<>();
        for (int text : texts) {
            names.add(paired.launcher.getString(text));
        }
        return names;
    }

    /** Watch TV, Channels, and a tap on the channel with this number: the TV shows it. */
    static void watchChannel(PairedTv paired, String number) throws Exception {
        Screens.openMenu(paired.launcher, R.string.menu_watch);
        Screens.openMenu(paired.launcher, R.string.menu_channels);
        // The channel grid fills after the screen opens, so the tile is awaited before it is
        // looked up and tapped.
        Screens.within("the channel " + number, () -> channelTile(paired, number) != null);
        GridView grid = (GridView) paired.launcher.findViewById(R.id.channel_grid);
        View tile = channelTile(paired, number);
        // The tile's child index is not its adapter position, so the grid maps the view to its
        // position.
        grid.performItemClick(tile, grid.getPositionForView(tile), 0);
        // The ccid is 500 plus the channel number: "2" waits for 502.
        Screens.within("the TV on channel " + number, () -> paired.tv.getCurrentCcid() == 500 + Integer.parseInt(number));
    }

    private static View channelTile(PairedTv paired, String number) {
        ViewGroup grid = (ViewGroup) paired.launcher.findViewById(R.id.channel_grid);
        // The grid is null until the channels screen is shown; the loop then ends at once and null
        // is returned.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            TextView preset = (TextView) grid.getChildAt(i).findViewById(R.id.channel_preset);
            if (preset != null && number.contentEquals(preset.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A channel chosen on the phone opens the TV's player beside the channels (a swipe to the left shows it):
     * its bar has the controls for watching a TV that records, a swipe on the bar shows the next ones; the TV's
     * home screen (its own remote's Home key) leaves only volume, mute, pointer and power, and back on TV the first
     * set returns.
     */
    @Test
    public void playerControlsFollowTheTv() throws Exception {
        watchChannel(paired, "2");
        View panels = paired.launcher.findViewById(R.id.three_panel);
        // The drag starts near the right edge and runs almost the full width, so the player panel
        // is pulled fully in and docks.
        Screens.drag(panels, panels.getWidth() - 10, 10, -panels.getWidth() + 40, 0); // over the top bar
        assertTrue(paired.launcher.threePanel.isRightPanelDocked());
        ViewGroup bar = (ViewGroup) paired.launcher.findViewById(R.id.remote_cc);
        Screens.within("the controls for watching TV",
                () -> shown(bar).equals(names(R.string.cxc_volume, R.string.cxc_mute, R.string.cxc_channel)));
        // A swipe from near the bar's right edge across nearly its whole width moves it to the
        // next page of controls.
        Screens.drag(bar, bar.getWidth() - 10, bar.getHeight() / 2f, -bar.getWidth() + 20, 0);
        Screens.passes(1);
        // the TV records (its /system lists "pvr"): the watching set has RECORD before the playback keys
        assertEquals(names(R.string.cxc_recording, R.string.cxc_pause, R.string.cxc_play), shown(bar));

        // These keys go to the TV, not through the app; the bar must follow the TV's own state.
        paired.tv.pressKey("Home");
        Screens.within("the controls for the TV's home screen",
                () -> shown(bar).equals(names(R.string.cxc_volume, R.string.cxc_mute, R.string.cxc_swipe)));
        paired.tv.pressKey("WatchTV");
        Screens.within("the controls for watching TV again",
                () -> shown(bar).equals(names(R.string.cxc_volume, R.string.cxc_mute, R.string.cxc_channel)));
    }

    /** The player's VOLUME and CHANNEL, each set in its overlay, reach the TV as the remote screen's do. */
    @Test
    public void playerVolumeAndChannelReachTheTv() throws Exception {
        watchChannel(paired, "2");
        View panels = paired.launcher.findViewById(R.id.three_panel);
        Screens.drag(panels, panels.getWidth() - 10, 10, -panels.getWidth() + 40, 0);
        ViewGroup bar = (ViewGroup) paired.launcher.findViewById(R.id.remote_cc);
        Screens.within("the controls for watching TV",
                () -> shown(bar).equals(names(R.string.cxc_volume, R.string.cxc_mute, R.string.cxc_channel)));
        Screens.tapCenter(bar.findViewById(R.id.left_cc_list));
        Screens.within("the volume overlay", () -> paired.launcher.findViewById(R.id.list) != null);
        Screens.chooseInOverlay(paired.launcher, -48);
        Screens.within("a new volume on the TV", () -> paired.tv.getVolume() != 15);
        Screens.tapCenter(bar.findViewById(R.id.right_cc_list));
        Screens.within("the channel overlay", () -> paired.launcher.findViewById(R.id.list) != null);
        Screens.chooseInOverlay(paired.launcher, -48);
        // 502 is channel 2, set by watchChannel above.
        Screens.within("a new channel on the TV", () -> paired.tv.getCurrentCcid() != 502);
    }

    /**
     * A control put on a row far from the one it shows jumps there (its slide moves less than a row a step): the
     * remote screen opened on a TV at volume 40 and channel 5 shows them, and leaves the TV on them.
     */
    @Test
    public void farValuesAreShownNotSentBack() throws Exception {
        // One press raises the volume by one step: 15 + 25 = 40.
        for (int i = 0; i < 25; i++) {
            paired.tv.pressKey("VolumeUp"); // on the TV's own remote
        }
        // From channel 1 a step down wraps to 5, the last of the five channels, so ccid 505.
        paired.tv.pressKey("ChannelStepDown");
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        Screens.within("the remote screen", () -> paired.launcher.findViewById(R.id.middle_cc_list) != null);
        ViewGroup volume = (ViewGroup) paired.launcher.findViewById(R.id.left_cc_list);
        ViewGroup channel = (ViewGroup) paired.launcher.findViewById(R.id.middle_cc_list);
        Screens.within("the TV's volume and channel", () -> "40".equals(row(volume)) && "5".equals(row(channel)));
        // The rows have shown the TV's values; the extra passes give the controls time to send a
        // value back before the TV is checked.
        Screens.passes(2);
        assertEquals(40, paired.tv.getVolume());
        assertEquals(505, paired.tv.getCurrentCcid());
    }

    private static String row(ViewGroup list) {
        // More than one child means the list is still sliding between rows; "" then never matches
        // a value.
        return list.getChildCount() == 1 ? ((TextView) list.getChildAt(0)).getText().toString() : "";
    }
}
