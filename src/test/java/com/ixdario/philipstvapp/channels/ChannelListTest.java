package com.ixdario.philipstvapp.channels;

import static com.ixdario.philipstvapp.channels.ChannelScreens.cells;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.tap;
import static com.ixdario.philipstvapp.channels.ChannelScreens.view;

import android.widget.GridView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** The channel list shows the TV's channels with their logos; tapping one switches the TV to it. */
    @Test
    public void channelListShowsLogosAndTapSwitchesTheTv() throws Exception {
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_channels);
        runUntil("the channels with their logos", () -> cells((GridView) view(paired, R.id.channel_grid)).equals(
                List.of("1 logo", "2 logo", "3 logo", "4 logo", "5 logo")));
        tap((GridView) view(paired, R.id.channel_grid), "3");
        runUntil("the TV on channel 3", () -> paired.tv.getCurrentCcid() == 503);
    }
}
