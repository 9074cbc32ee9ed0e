package com.ixdario.philipstvapp.channels;

import static com.ixdario.philipstvapp.channels.ChannelScreens.menuTexts;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.shownChannel;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTvTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** The lists arrive and are kept: Watch TV leads the home menu with its entries; the remote's channel follows the TV. */
    @Test
    public void watchTvMenuAndRemoteChannelFollowTheTv() throws Exception {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String watchTv = paired.launcher.getString(R.string.menu_watch);
        runUntil("Watch TV in the menu", () -> menuTexts(menu).contains(watchTv));
        TvDataManager data = (TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER);
        assertEquals(5, data.getActiveChannelCount());

        // Watch TV is expected at position 0, so clicking the first row opens its entries.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        runUntil("the Watch TV entries", () -> menuTexts(menu).contains(paired.launcher.getString(R.string.menu_channels)));
        assertEquals(List.of(paired.launcher.getString(R.string.menu_channels), paired.launcher.getString(R.string.menu_tv_guide),
                paired.launcher.getString(R.string.recordings_header), // the TV lists its recordings API
                paired.launcher.getString(R.string.reminders_header)), menuTexts(menu));

        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        // The remote first shows channel 1, the channel the TV is tuned to.
        runUntil("the TV's channel on the remote", () -> shownChannel(paired).equals("1"));
        paired.tv.pressKey("ChannelStepUp"); // on the TV's own remote
        runUntil("the remote following the TV", () -> shownChannel(paired).equals("2"));
        // Channel 2 is ccid 502 on the TV, matching the number the remote now shows.
        assertEquals(502, paired.tv.getCurrentCcid());
    }
}
