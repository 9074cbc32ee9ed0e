/*
 * Checks that the TV guide shows each channel's programmes from the programme data in start-time
 * order, and that tapping TV Two's current programme opens its details. It also checks the sign-on
 * requests the app made, which EpgStandIn recorded. It waits until all five channels hold
 * programmes. It compares today's programmes from the Guide with the prefix of what the guide
 * holds for the matching channel index. The static helpers drawnGuide, allProgrammesShown, touch
 * and shownTitles are shared with RecordFromGuideTest and RemindersTest. The guide loads
 * programmes only when it is drawn, so every poll of its data goes through drawnGuide.
 */
package com.ixdario.philipstvapp.tvguide;

import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.epg.Recording;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.widgets.EpgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.epg.EpgStandIn;
import standin.epg.Guide;

@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {

    private PairedTv paired;
    private EpgStandIn epg;

    @Before
    public void start() throws Exception {
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
    }

    @After
    public void stop() {
        paired.stop();
        epg.stop();
    }

    /** The guide as the screen shows it: drawn, as each frame draws it (the drawing asks for the programmes). */
    static EpgView drawnGuide(PairedTv paired) {
        EpgView guide = (EpgView) ChannelScreens.view(paired, R.id.epg_view);
        // The view is missing before the guide opens and has width 0 before layout;
        // Bitmap.createBitmap rejects a zero width, so drawing waits until the guide is laid out.
        if (guide != null && guide.getWidth() > 0) {
            guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return guide;
    }

    static boolean allProgrammesShown(EpgView guide) {
        // Stays false until the guide holds exactly five channels and each channel has a non-null,
        // non-empty programme list.
        if (guide == null || guide.channels.size() != 5) {
            return false;
        }
        for (Object channel : guide.channels) {
            List<?> programmes = guide.epgDataSource.getProgramList((Channel2) channel);
            if (programmes == null || programmes.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    static void touch(View view, int action, long time, float x, float y) {
        // The down time is fixed at 0 and the event time is the given value, so all events of one
        // gesture share one down time.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    /** The TV guide shows each channel's programmes in time; tapping the one on air opens its details. */
    @Test
    public void guideShowsProgrammesByChannelAndTimeAndOpensDetails() throws Exception {
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_tv_guide);
        runUntil("the guide's programmes", () -> allProgrammesShown(drawnGuide(paired)));
        EpgView guide = drawnGuide(paired);
        // Assumes the guide's channel i is the programme data's channel i.
        for (int i = 0; i < guide.channels.size(); i++) {
            Channel2 channel = (Channel2) guide.channels.get(i);
            List<String> today = new ArrayList<>();
            for (Guide.Programme programme : epg.guide.programmes(epg.guide.channels.get(i), LocalDate.now())) {
                today.add(programme.start + " " + programme.title);
            }
            // The guide can hold more than today's programmes, so the wait is for at least today's
            // count and only that prefix is compared.
            runUntil(channel.getName() + "'s programmes", () -> held(guide, channel).size() >= today.size());
            List<String> shown = held(guide, channel);
            assertEquals(channel.getName(), today, shown.subList(0, today.size()));
        }

        int thumbnail = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        int row = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height);
        // TV Two, channel index 1, at the current second.
        Guide.Programme onAir = epg.guide.at(epg.guide.channels.get(1), System.currentTimeMillis() / 1000);
        // 2 px right of the thumbnail column, on the middle of the second row, which is the
        // programme on air now.
        touch(guide, MotionEvent.ACTION_DOWN, 0, thumbnail + 2, row * 1.5f); // TV Two's row, now
        touch(guide, MotionEvent.ACTION_UP, 50, thumbnail + 2, row * 1.5f);
        runUntil("the programme's details", () -> shownTitles(paired).contains(onAir.title));

        // the app signed on once, asked the sign-on server's own host for the permissions and the token once
        List<String> served = epg.getServed();
        // The token path must appear exactly once in the served requests.
        assertEquals(1, Collections.frequency(served, "/recommender/auth/GetGNTokens.ashx"));
        // The served list is the failure message; at least one request must be under
        // /api/permissions/.
        assertTrue(served.toString(), served.stream().anyMatch(path -> path.startsWith("/api/permissions/")));
    }

    /** The programmes the guide holds for the channel ("start title"), read again while the app still adds some. */
    private static List<String> held(EpgView guide, Channel2 channel) {
        // Retries until a full pass over the list completes without a
        // ConcurrentModificationException.
        while (true) {
            try {
                List<String> shown = new ArrayList<>();
                for (Object programme : guide.epgDataSource.getProgramList(channel)) {
                    // Each entry is startTime, a space, then the title, the same form as the
                    // expected strings above.
                    shown.add(((Recording) programme).startTime + " " + ((Recording) programme).title);
                }
                return shown;
            } catch (java.util.ConcurrentModificationException stillAdding) {
                // Idling the main looper between retries lets the app finish adding programmes.
                PairedTv.idle();
            }
        }
    }

    /** The titles of the programmes the details screen shows. */
    static List<String> shownTitles(PairedTv paired) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) ChannelScreens.view(paired, R.id.list);
        // Gives an empty list while the details list is missing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
