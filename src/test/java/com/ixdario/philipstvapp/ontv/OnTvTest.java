package com.ixdario.philipstvapp.ontv;

import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.epg.EpgStandIn;
import standin.epg.Guide;

@RunWith(RobolectricTestRunner.class)
public class OnTvTest {

    private PairedTv paired;
    private EpgStandIn epg;

    @Before
    public void start() throws Exception {
        // The TV comes first, then programme data for its channels, then pairing with the app.
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
    }

    @After
    public void stop() {
        paired.stop();
        // The app stops before the programme data it reads from.
        epg.stop();
    }

    /**
     * Now on TV lists what runs now on the channels (the recommender's programmes of the quarter of an hour
     * around now; one that has not begun shows its start time, one more than half over is left out): each
     * programme shown is on then, and every channel whose programme has most of it still to come is shown. A long
     * press on one on now starts its channel on the TV.
     */
    @Test
    public void nowOnTvShowsWhatRunsNow() throws Exception {
        // In seconds, before and after the screen loads; together they bracket the now the app
        // used.
        long before = System.currentTimeMillis() / 1000;
        openMenuEntry(paired, R.string.menu_pick, R.string.menu_now_on_tv);
        runUntil("what runs now", () -> !shownTitles().isEmpty());
        long after = System.currentTimeMillis() / 1000;
        Set<String> around = new HashSet<>();
        Set<String> mostToCome = new HashSet<>();
        for (Guide.Channel channel : epg.guide.channels) {
            // Every minute from 15 minutes before to 15 minutes after, so any programme the screen
            // may list is collected.
            for (long t = before - 15 * 60; t <= after + 15 * 60; t += 60) {
                around.add(epg.guide.at(channel, t).title);
            }
            Guide.Programme first = epg.guide.at(channel, before);
            Guide.Programme last = epg.guide.at(channel, after);
            // The same programme must run at both ends. Integer check for less than 40 % over: 20
            // minutes into 60 gives 200 < 240, so it must be shown.
            if (first.id == last.id && (after - last.start) * 10 < (last.end - last.start) * 4) { // less than 40 % over
                mostToCome.add(last.title);
            }
        }
        List<String> shown = shownTitles();
        for (String text : shown) {
            // endsWith, because a programme not yet begun shows its start time before its title.
            assertTrue(text + " on around now: " + around, around.stream().anyMatch(text::endsWith));
        }
        for (String title : mostToCome) {
            assertTrue(shown + " holds " + title, shown.contains(title));
        }

        // a long press on a programme on now starts its channel on the TV
        long now = System.currentTimeMillis() / 1000;
        GridView grid = (GridView) ChannelScreens.view(paired, R.id.Now_on_tv_grid);
        for (int i = 0; i < shown.size(); i++) {
            for (Guide.Channel channel : epg.guide.channels) {
                // The channel already on the TV is skipped, so the switch can be seen.
                if (Integer.parseInt(channel.ccid) != paired.tv.getCurrentCcid() && shown.get(i).equals(epg.guide.at(channel, now).title)) {
                    // Calls the listener directly with a freshly made item view; position and id
                    // are both i.
                    grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
                    runUntil("the TV on " + channel.name, () -> paired.tv.getCurrentCcid() == Integer.parseInt(channel.ccid));
                    // One switch is enough; the first match ends the test.
                    return;
                }
            }
        }
        // Reached only if no programme shown is on now on another channel.
        throw new AssertionError("no programme on now on another channel in " + shown);
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        GridView grid = (GridView) ChannelScreens.view(paired, R.id.Now_on_tv_grid);
        // Gives no titles while the grid is absent, hidden or has no adapter, so runUntil keeps
        // waiting.
        for (int i = 0; grid != null && grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
                && i < grid.getAdapter().getCount(); i++) {
            ViewGroup item = (ViewGroup) grid.getAdapter().getView(i, null, grid);
            for (int j = 0; j < item.getChildCount(); j++) {
                // Every TextView of an item is taken, start time and title alike.
                if (item.getChildAt(j) instanceof TextView) {
                    titles.add(((TextView) item.getChildAt(j)).getText().toString());
                }
            }
        }
        return titles;
    }
}
