/*
 * Walks the reminder feature through the TV guide UI. The test drags the guide to a programme
 * starting more than twenty minutes ahead and opens its details. It sets a reminder with a
 * 20-minute lead, then finds it, with its channel, in Reminders and removes it. Setup starts the
 * TV, its programme data and the pairing in that order, and teardown stops the app before the data
 * source. The helpers keep only AlarmManager alarms whose intent carries the epg_program_reminder
 * identifier and read the titles from the Reminders list rows.
 */
package com.ixdario.philipstvapp.tvguide;

import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.startProgrammeData;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.allProgrammesShown;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.drawnGuide;
import static com.ixdario.philipstvapp.tvguide.TvGuideTest.touch;
import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.appsettings.SpinnerSelectionShadow;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.widgets.EpgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.epg.EpgStandIn;
import standin.epg.Guide;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpinnerSelectionShadow.class)
public class RemindersTest {

    private PairedTv paired;
    private EpgStandIn epg;

    @Before
    public void start() throws Exception {
        // The programme data is served for this TV and the app is paired to it afterwards, so the
        // guide finds its data once the app starts.
        standin.tv.TvStandIn tv = PairedTv.startTv();
        epg = startProgrammeData(tv);
        paired = PairedTv.pair(tv);
    }

    @After
    public void stop() {
        // The app is stopped before the programme data it may still be reading.
        paired.stop();
        epg.stop();
    }

    /**
     * A reminder set on a later programme from the guide is stored (its alarm, with the lead time picked) and listed
     * in Reminders with its channel; a tap shows the programme's details; the reminder can be removed.
     */
    @Test
    public void reminderSetIsListedAndCanBeRemoved() throws Exception {
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_tv_guide);
        runUntil("the guide's programmes", () -> allProgrammesShown(drawnGuide(paired)));
        // Seconds, matching Programme.start, which is compared with now plus a number of seconds
        // below.
        long now = System.currentTimeMillis() / 1000;
        Guide.Programme later = null; // TV One's first programme starting in more than twenty minutes
        // Tomorrow's programmes are included so a later programme is still found when today has
        // none left.
        List<Guide.Programme> programmes = new ArrayList<>(epg.guide.programmes(epg.guide.channels.get(0), LocalDate.now()));
        programmes.addAll(epg.guide.programmes(epg.guide.channels.get(0), LocalDate.now().plusDays(1)));
        for (Guide.Programme p : programmes) {
            // More than 21 minutes ahead, so a 20-minute lead still puts the alarm over a minute
            // in the future: with now 1000, a start of 2261 passes and its alarm falls at 1061.
            if (later == null && p.start > now + 21 * 60) {
                later = p;
            }
        }
        EpgView guide = drawnGuide(paired);
        int thumbnail = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_width);
        // Half a thumbnail's height is the middle of the first channel row.
        float y = guide.getResources().getDimensionPixelSize(R.dimen.epg_channel_thumbnail_height) / 2f; // TV One's row
        // Dragging left by this many pixels moves the programme's start to the edge of the channel
        // thumbnails; event times are in milliseconds.
        int distance = guide.secondsToPixels(later.start - now); // dragged along until the programme starts on the left
        touch(guide, MotionEvent.ACTION_DOWN, 0, thumbnail + distance + 10, y);
        touch(guide, MotionEvent.ACTION_MOVE, 100, thumbnail + 10, y);
        touch(guide, MotionEvent.ACTION_UP, 3000, thumbnail + 10, y);
        // A tap 120 seconds to the right of the thumbnails lands inside the programme's own cell.
        int x = thumbnail + guide.secondsToPixels(120); // two minutes into the programme
        touch(guide, MotionEvent.ACTION_DOWN, 4000, x, y);
        touch(guide, MotionEvent.ACTION_UP, 4050, x, y);
        String title = later.title;
        runUntil("the programme's details", () -> TvGuideTest.shownTitles(paired).contains(title));
        runUntil("the remind button", () -> view(R.id.wa_remind).getVisibility() == View.VISIBLE);

        view(R.id.wa_remind).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        ((Spinner) remind.findViewById(R.id.reminder_time_spinner)).setSelection(4); // "20 minutes"
        remind.findViewById(R.id.remind_btn).performClick();
        // Exactly one reminder alarm is set, for the chosen programme.
        assertEquals(List.of(title), reminderAlarms());
        // The extra holds the lead time picked, in minutes.
        assertEquals(20, reminderIntents().get(0).getIntExtra("REMINDER_NOTIFY_TIME", -1)); // minutes before

        paired.launcher.onBackPressed();
        openMenuEntry(paired, R.string.menu_watch, R.string.reminders_header);
        runUntil("the reminder listed", () -> reminderTitles().equals(List.of(title)));
        ListView list = (ListView) view(R.id.reminder_list_view);
        // The reminder's row shows the channel of the programme.
        assertEquals("TV One", ((TextView) list.getChildAt(0).findViewById(R.id.content_info_channel_name)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        runUntil("the reminded programme's details", () -> TvGuideTest.shownTitles(paired).contains(title));
        paired.launcher.onBackPressed();
        runUntil("the reminder listed again", () -> reminderTitles().equals(List.of(title)));
        list = (ListView) view(R.id.reminder_list_view);
        // The row's cancel button removes the reminder.
        list.getChildAt(0).findViewById(R.id.reminders_cancel).performClick();
        runUntil("the reminder removed", () -> reminderTitles().isEmpty());
        // Removing it also removes its alarm.
        assertEquals(List.of(), reminderAlarms());
    }

    /** The programmes of the reminder alarms set (the app's other alarms left out). */
    private static List<String> reminderAlarms() {
        List<String> titles = new ArrayList<>();
        for (Intent intent : reminderIntents()) {
            titles.add(intent.getStringExtra("REMINDER_PROGRAM_TITLE"));
        }
        return titles;
    }

    /**
     * Each scheduled alarm's PendingIntent is opened to its saved Intent, and only intents whose
     * identifier extra is epg_program_reminder are kept.
     */
    private static List<Intent> reminderIntents() {
        List<Intent> reminders = new ArrayList<>();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            if ("epg_program_reminder".equals(intent.getStringExtra("intent_indentifier"))) {
                reminders.add(intent);
            }
        }
        return reminders;
    }

    private View view(int id) {
        return ChannelScreens.view(paired, id);
    }

    private List<String> reminderTitles() {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) view(R.id.reminder_list_view);
        // A missing or hidden list gives an empty list, so runUntil can poll before the Reminders
        // screen appears and after the last reminder is removed.
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.content_info_program_name)).getText().toString());
        }
        return titles;
    }
}
