package com.ixdario.philipstvapp.channels;

import static com.ixdario.philipstvapp.channels.ChannelScreens.cells;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static com.ixdario.philipstvapp.channels.ChannelScreens.tap;
import static com.ixdario.philipstvapp.channels.ChannelScreens.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.epg.EpgStandIn;
import standin.tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    private PairedTv paired;
    private EpgStandIn epg;

    @After
    public void stop() {
        paired.stop();
        // JUnit makes a new instance for each test, so epg is null in the test that never starts
        // the programme data.
        if (epg != null) {
            epg.stop();
        }
    }

    /** The channel list shows the TV's channels with their logos; tapping one switches the TV to it. */
    @Test
    public void channelListShowsLogosAndTapSwitchesTheTv() throws Exception {
        paired = PairedTv.start();
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_channels);
        runUntil("the channels with their logos", () -> cells((GridView) view(paired, R.id.channel_grid)).equals(
                List.of("1 logo", "2 logo", "3 logo", "4 logo", "5 logo")));
        tap((GridView) view(paired, R.id.channel_grid), "3");
        // The TV's channel ids here are 500 plus the preset, so preset 3 is 503.
        runUntil("the TV on channel 3", () -> paired.tv.getCurrentCcid() == 503);
    }

    /** Signed on to the programme data, the grid shows its logos (white bar at the top; the TV's have it low). */
    @Test
    public void channelListShowsTheProgrammeDataLogos() throws Exception {
        TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_channels);
        runUntil("the programme data's logos", () -> logosBarredOnTop((GridView) view(paired, R.id.channel_grid)) == 5);
    }

    /**
     * Counts the cells whose logo has a white pixel in its top half; runUntil polls it until all 5
     * do.
     */
    private static int logosBarredOnTop(GridView grid) {
        int count = 0;
        // Until the grid is laid out it has no children and the count stays 0, so the caller keeps
        // waiting.
        for (int i = 0; grid != null && grid.getChildCount() > 0 && i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell, not reuse a shown one.
            ImageView logo = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.channel_icon);
            Bitmap bitmap = logo != null && logo.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) logo.getDrawable()).getBitmap() : null;
            // Scans column width/4 over rows 0 to height/2 - 1; for a 64x64 bitmap that is x=16
            // and y from 0 to 31. The break counts each logo once.
            for (int y = 0; bitmap != null && y < bitmap.getHeight() / 2; y++) {
                if (bitmap.getPixel(bitmap.getWidth() / 4, y) == Color.WHITE) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
