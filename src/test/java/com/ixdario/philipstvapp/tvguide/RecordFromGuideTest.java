/*
 * Schedules a recording from the TV guide, end to end. Before each test a TV is started, its
 * programme data is started against it, and an app is paired with it; after each test the pairing
 * and the programme data are stopped. The test finds TV One's first programme that starts more
 * than 16 minutes from now. It drags the guide until that programme begins at the timeline's left
 * edge, then taps into it to open its details. It presses Record, then Record in the dialog.
 * Finally it checks the TV's recording list and the details screen's record text.
 */
package com.ixdario.philipstvapp.tvguide;

import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.allProgrammesShown;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.drawnGuide;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.touch;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.widgets.EpgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.epg.EpgStandIn;
import standin.epg.Guide;

/** A recording scheduled from a programme of the TV guide (its details, Record). */
@RunWith(RobolectricTestRunner.class)
public class RecordFromGuideTest {

    /**
     * The app paired with the TV; it is built in start() and stopped first in stop().
     */
    private PairedTv paired;
    private EpgStandIn epg;

    @Before
    public void start() throws Exception {
        standin.tv.TvStandIn tv = PairedTv.startTv();
        // The programme data is started for the TV before the app is paired with that TV.
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
    }

    @After
    public void stop() {
        paired.stop();
        epg.stop();
    }

    /** A later programme of TV One: its details, Record, Record in the margins dialog: the TV schedules it. */
    @Test
    public void aProgrammeIsRecordedFromItsDetails() throws Exception {
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_tv_guide);
        runUntil("the guide's programmes", () -> allProgrammesShown(drawnGuide(paired)));
        // Epoch seconds, the same unit as Programme.start, which is multiplied by 1000 only where
        // a Date is needed.
        long now = System.currentTimeMillis() / 1000;
        Guide.Programme later = null; // TV One's first programme starting in more than a quarter of an hour
        List<Guide.Programme> programmes = new ArrayList<>(epg.guide.programmes(epg.guide.channels.get(0), LocalDate.now()));
        // Tomorrow's programmes are appended, so late in the evening a programme starting more
        // than 960 s ahead can still be found after midnight.
        programmes.addAll(epg.guide.programmes(epg.guide.channels.get(0), LocalDate.now().plusDays(1)));
        for (Guide.Programme p : programmes) {
            // 16 * 60 = 960 s; the later == null check keeps the first match in list order.
            if (later == null && p.start > now + 16 * 60) {
                later = p;
            }
        }
        EpgView guide = drawnGuide(paired);
        int thumbnail = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        // Half the thumbnail height is the middle of the first row, channel index 0.
        float y = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height) / 2f; // TV One's row
        // For example, a programme starting 1200 s from now gives distance =
        // secondsToPixels(1200), the scroll needed to bring its start to the left edge.
        int distance = guide.secondsToPixels(later.start - now); // dragged along until the programme starts on the left
        // The drag starts 10 px right of the point where the programme begins and ends 10 px right
        // of the thumbnails, so the guide scrolls left by exactly distance; 0, 100 and 3000 are
        // the event times in milliseconds.
        touch(guide, MotionEvent.ACTION_DOWN, 0, thumbnail + distance + 10, y);
        touch(guide, MotionEvent.ACTION_MOVE, 100, thumbnail + 10, y);
        touch(guide, MotionEvent.ACTION_UP, 3000, thumbnail + 10, y);
        // After the scroll the timeline's left edge is the programme's start, so 120 s of pixels
        // past the thumbnail column lands inside it.
        int x = thumbnail + guide.secondsToPixels(120); // two minutes into the programme
        touch(guide, MotionEvent.ACTION_DOWN, 4000, x, y);
        touch(guide, MotionEvent.ACTION_UP, 4050, x, y);
        // later is reassigned in the loop, so lambdas cannot capture it; title and start are final
        // copies that the lambdas use.
        String title = later.title;
        runUntil("the programme's details", () -> TvGuideTest.shownTitles(paired).contains(title));
        // The handle can be missing until the details screen is built, so null is checked before
        // its visibility.
        runUntil("the record button", () -> ChannelScreens.view(paired, R.id.wa_record_handle) != null
                && ChannelScreens.view(paired, R.id.wa_record_handle).getVisibility() == View.VISIBLE);

        ChannelScreens.view(paired, R.id.wa_record_handle).performClick();
        // The latest dialog is the one that the record handle's click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.record_btn).performClick();
        long start = later.start;
        runUntil("the recording on the TV", () -> paired.tv.recordings.list().stream().anyMatch(r -> r.endsWith("[" + start + "]")));
        String scheduled = paired.tv.recordings.list().stream().filter(r -> r.endsWith("[" + start + "]")).findFirst().get();
        // the details hand the programme's subtitle as the name; without one it is the channel and the start
        String name = "TV One " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(start * 1000));
        // The whole entry must match, including the bracketed start in seconds that picked it out.
        assertEquals("5 " + name + " recording_scheduled [" + start + "]", scheduled);
        String recordOn = paired.launcher.getString(R.string.watch_action_record_on);
        // getText gives a CharSequence, so contentEquals compares it with the resource string.
        runUntil("the programme shown scheduled", () -> recordOn.contentEquals(
                ((TextView) ChannelScreens.view(paired, R.id.wa_record_handle)).getText()));
    }
}
