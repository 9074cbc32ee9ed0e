/*
 * Drives the app's Recordings screen against the TV that PairedTv.start pairs with, under
 * Robolectric, checking both what the screen shows and what the TV's recording list holds. Each
 * test opens the screen through the home menu, acts on views found by their shown text, and waits
 * with runUntil, which steps the main looper and its clock until a condition holds. Manual
 * recordings go through scheduleManually, which fills in the channel, date and times from epoch
 * seconds built by at. onTv reads the TV side, whose lines end in the bracketed start time. start
 * must run before each test, and stop releases the engine's services so the next test's TV is not
 * called with this pairing.
 */
package com.ixdario.philipstvapp.recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.RecordingDetails;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.TvRecordings;

/** The recording jobs, from the app's start with the TV paired: Watch TV, Recordings. */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {

    /**
     * The pairing made in start; tests reach the launcher activity, the TV and the device through
     * it, and stop ends it.
     */
    private PairedTv paired;
    /**
     * The paired TV's recordings, read by onTv and list(); tests also change them directly
     * (aerial, passing time) to make the TV act on its own.
     */
    private TvRecordings tv;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
        tv = paired.tv.recordings;
    }

    @After
    public void stop() throws InterruptedException {
        // The engine's handler is read by reflection before the pairing stops, so that the release
        // can be sent to it afterwards.
        Handler engine = ReflectionHelpers.getField(AppEngine.getInstance(), "handler");
        paired.stop();
        // The engine's services outlive the app by 10 s (AppEngine.onUnbind) and would call the next test's TV with
        // this pairing, which it refuses: the engine releases them now, as it would then.
        engine.removeMessages(1000);
        // Dropping any queued message 1000 first leaves only this one, which is due at once
        // instead of after the delay.
        engine.sendEmptyMessage(1000);
        // Gives the release a second to run before the next test starts.
        Thread.sleep(1000);
    }

    /** Runs the main looper task by task, its clock moving on as on a device, until the condition holds; 20 s at most. */
    static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // The deadline is on the wall clock, not on the shadow clock moved below, so a test waits
        // at most 20 s of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before any step, so one that already holds returns without
            // running a task.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // An idle looper has nothing to run, so the loop sleeps to let the TV's answers arrive
            // and post their tasks.
            if (looper.isIdle()) {
                Thread.sleep(10); // the TV answers on other threads
            } else {
                looper.runOneTask();
            }
            // One millisecond per pass lets delayed posts fall due: a message posted 500 ms ahead
            // runs after about 500 passes.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children, since the group
        // branch also needs visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked in order, depth first, so the list follows the layout tree
                // and indexOf comparisons tell which section a text sits under.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text view under root showing the text. */
    static TextView textView(View root, String text) {
        // contentEquals compares the characters of the shown CharSequence; unlike texts,
        // visibility is not checked here.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The first match in depth-first order wins; null comes back only when no text
                // view in the subtree shows the text.
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row showing the text: its first parent holding a view with the id. */
    public static View rowOf(View root, String text, int id) {
        View row = textView(root, text);
        // findViewById also matches the view itself, so the walk stops at the first ancestor, or
        // the text view itself, whose subtree holds the id.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Home menu: Watch TV, then its Recordings entry. */
    private View openRecordings() throws InterruptedException {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String watchTv = paired.launcher.getString(R.string.menu_watch);
        String recordings = paired.launcher.getString(R.string.recordings_header);
        // Either text ends the wait, because the Watch TV entry may already be open and showing
        // Recordings.
        runUntil("Watch TV in the menu", () -> texts(menu).contains(watchTv) || texts(menu).contains(recordings));
        if (!texts(menu).contains(recordings)) {
            // Row 0 is clicked as Watch TV, opening its sub-entries.
            menu.performItemClick(menu.getChildAt(0), 0, 0);
            runUntil("the Recordings entry", () -> texts(menu).contains(recordings));
        }
        // The index among the visible texts is used as the list position, which matches while each
        // menu row shows one visible text.
        int at = texts(menu).indexOf(recordings);
        menu.performItemClick(menu.getChildAt(at), at, at);
        runUntil("the recordings screen", () -> paired.launcher.findViewById(R.id.record_grid) != null);
        // The main container is returned as the screen root that the tests search for texts and
        // ids.
        return paired.launcher.findViewById(R.id.main_container);
    }

    /** A time on a day from today, in seconds. */
    private static long at(int days, int hour, int minute) {
        // Example: at(2, 20, 15) gives the day after tomorrow at 20:15:00 local time, in epoch
        // seconds.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** Picks a time in the time picker the button opens. */
    private static void pickTime(View button, long time) {
        // Only the local hour and minute of the time are used; the date is set apart, in
        // scheduleManually.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        button.performClick();
        // The latest dialog is taken as the picker, so the click above must be what opened it.
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PairedTv.idle();
    }

    /** Manual recording: the channel typed and picked, the date and times picked, Schedule. */
    private ManualRecordingFragment scheduleManually(String channel, long start, long end) throws InterruptedException {
        paired.launcher.findViewById(R.id.manual_title).performClick();
        runUntil("the manual recording dialog",
                () -> paired.launcher.getSupportFragmentManager().findFragmentByTag("manual_recording_dialog") != null);
        ManualRecordingFragment manual = (ManualRecordingFragment) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag("manual_recording_dialog");
        // The channel field is found as the first child of the date button's parent, so this
        // depends on that layout.
        AutoCompleteTextView channelView = (AutoCompleteTextView) ((ViewGroup) manual.dateButton.getParent()).getChildAt(0);
        // The first four characters start the suggestions, e.g. "Spor" for "Sport"; the channel
        // name needs at least four characters.
        channelView.setText(channel.substring(0, 4));
        runUntil("the channel offered", () -> channelView.getAdapter().getCount() > 0);
        channelView.showDropDown();
        // The drop-down is reached through the private mPopup field so that an offered entry can
        // be clicked.
        ListPopupWindow offered = ReflectionHelpers.getField(channelView, "mPopup");
        runUntil("the channels offered shown", () -> offered.getListView().getChildCount() > 0);
        offered.performItemClick(0);
        // Picking the first offer must fill in the full channel name, not the typed prefix.
        assertEquals(channel, channelView.getText().toString());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        manual.dateButton.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The date picker takes the start's local year, month and day; the end keeps that date and
        // only gets its own time.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PairedTv.idle();
        pickTime(manual.startTimeButton, start);
        pickTime(manual.endTimeButton, end);
        assertTrue(manual.scheduleButton.isEnabled());
        manual.scheduleButton.performClick();
        // The fragment is returned so that tests can check it has left, with isAdded.
        return manual;
    }

    private List<String> onTv(String name) {
        List<String> found = new ArrayList<>();
        for (String rec : tv.list()) {
            // Lines are matched by substring, so a part of a title, e.g. "late show", finds its
            // whole line.
            if (rec.contains(name)) {
                found.add(rec);
            }
        }
        return found;
    }

    @Test
    public void theListShowsRecordedAndScheduledRecordings() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        List<String> shown = texts(screen);
        String saved = paired.launcher.getString(R.string.recordings_saved);
        String scheduled = paired.launcher.getString(R.string.recordings_scheduled);
        // In the depth-first text order, the saved header comes before both saved titles, and the
        // scheduled header after them and before the late show.
        assertTrue(shown.indexOf("TV One evening film") > shown.indexOf(saved));
        assertTrue(shown.indexOf("News 24 at eight") > shown.indexOf(saved));
        assertTrue(shown.indexOf("TV Two late show") > shown.indexOf(scheduled));
        assertTrue(shown.indexOf(scheduled) > shown.indexOf("News 24 at eight"));
    }

    @Test
    public void theTvsDiskSpaceIsShown() throws Exception {
        View screen = openRecordings();
        ProgressBar disk = (ProgressBar) screen.findViewById(R.id.disk_space_progress);
        runUntil("the disk use", () -> disk.getVisibility() == View.VISIBLE);
        // Progress is the used share of DISK_MB in percent, within 1; e.g. 2500 MB of 10000 MB
        // gives 25.
        assertEquals(tv.usedMb() * 100.0 / TvRecordings.DISK_MB, disk.getProgress(), 1);
        assertTrue(disk.getProgress() > 0);
    }

    @Test
    public void aManualRecordingIsScheduledByChannelDateAndTime() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        // Two days ahead at 20:15, for an hour.
        long start = at(2, 20, 15);
        ManualRecordingFragment manual = scheduleManually("News 24", start, start + 3600);
        String name = paired.launcher.getString(R.string.recordings_manual);
        runUntil("the recording on the TV", () -> onTv(name).size() == 1);
        // The TV's line must carry the manual name, the scheduled state and the exact start
        // seconds.
        assertEquals("5 " + name + " recording_scheduled [" + start + "]", onTv(name).get(0));
        // Waits both for the list to show the recording and for the manual dialog to have gone.
        runUntil("the recording listed", () -> texts(screen.findViewById(R.id.record_grid)).contains(name) && !manual.isAdded());
    }

    @Test
    public void aConflictIsReportedAndResolvedByCancellingTheOtherRecording() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        // The regex keeps the digits in the last brackets: "... [12345]" gives 12345, the late
        // show's start.
        long other = Long.parseLong(onTv("late show").get(0).replaceAll(".*\\[(\\d+)\\]", "$1"));
        // Sport runs from 30 to 90 minutes after the late show starts, so the two overlap.
        ManualRecordingFragment manual = scheduleManually("Sport", other + 1800, other + 5400);
        runUntil("the conflict dialog",
                () -> paired.launcher.getSupportFragmentManager().findFragmentByTag("recordings_conflict_dialog") != null);
        View dialog = paired.launcher.getSupportFragmentManager().findFragmentByTag("recordings_conflict_dialog").getView();
        ListView options = (ListView) dialog.findViewById(R.id.conflict_list);
        runUntil("the ways to resolve it", () -> options.getChildCount() == 2);
        // The two options come in no fixed order, so the Cancel one is found by its text and the
        // other must offer a partial Sport recording.
        int cancel = texts(options.getChildAt(0)).contains("Cancel TV Two late show") ? 0 : 1;
        assertTrue(texts(options.getChildAt(1 - cancel)).contains("Partially record Sport"));
        options.performItemClick(options.getChildAt(cancel), cancel, 0);
        dialog.findViewById(R.id.conflict_schedule).performClick();
        // the TV names a recording it made to resolve a conflict after its channel
        runUntil("the TV's schedule resolved", () -> onTv("late show").isEmpty() && onTv("5 Sport").size() == 1);
        // The Sport recording keeps its picked start, 30 minutes after the late show's.
        assertEquals("5 Sport recording_scheduled [" + (other + 1800) + "]", onTv("5 Sport").get(0));
        runUntil("the list following", () -> texts(screen.findViewById(R.id.record_grid)).contains("Sport")
                && !texts(screen).contains("TV Two late show") && !manual.isAdded());
    }

    @Test
    public void aScheduledRecordingIsCancelled() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        // The row is the first ancestor of the title that holds a cancel button, so the click
        // cancels that recording.
        View row = rowOf(screen, "TV Two late show", R.id.reminders_cancel);
        row.findViewById(R.id.reminders_cancel).performClick();
        runUntil("the recording gone from the TV", () -> onTv("late show").isEmpty());
        runUntil("the recording gone from the list", () -> !texts(screen).contains("TV Two late show"));
        // One of the TV's four recordings is gone.
        assertEquals(3, tv.list().size());
    }

    @Test
    public void aRecordingThatFailsOnTheTvIsReported() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        long start = at(2, 20, 15);
        scheduleManually("News 24", start, start + 1800);
        String name = paired.launcher.getString(R.string.recordings_manual);
        runUntil("the recording listed", () -> texts(screen.findViewById(R.id.record_grid)).contains(name));
        tv.setAerialConnected(false);
        // passTime takes seconds from now: with the start 1000 s away, 1060 s pass, a minute into
        // the recording with no aerial.
        tv.passTime(start + 60 - System.currentTimeMillis() / 1000);
        // Checked right after passTime, with no wait, so the TV has marked the recording failed by
        // then.
        assertTrue(onTv(name).get(0).contains("recording_failed"));
        TextView banner = (TextView) paired.launcher.findViewById(R.id.event_notification);
        String failed = paired.launcher.getString(R.string.notify_rec_schedule_failed, name);
        runUntil("the failure told", () -> banner.getVisibility() == View.VISIBLE && failed.contentEquals(banner.getText()));
        runUntil("the recording gone from the schedule", () -> !texts(screen.findViewById(R.id.record_grid)).contains(name));
    }

    /** A recording the TV's disk cannot hold is refused, and the app says the disk is full; nothing is scheduled. */
    @Test
    public void aRecordingTooLongForTheDiskIsRefused() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        // From 01:00 for 23 hours, longer than the disk can hold.
        long start = at(2, 1, 0);
        scheduleManually("News 24", start, start + 23 * 3600);
        TextView banner = (TextView) paired.launcher.findViewById(R.id.event_notification);
        String full = paired.launcher.getString(R.string.recordings_disk_full);
        runUntil("the disk full told", () -> banner.getVisibility() == View.VISIBLE && full.contentEquals(banner.getText()));
        // The TV still has its four recordings.
        assertEquals(4, tv.list().size());
    }

    /** A saved recording: its tile opens its details, Delete and OK; the TV deletes it and the list follows. */
    @Test
    public void aSavedRecordingIsDeletedFromItsDetails() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("News 24 at eight"));
        // A row holds two tiles; the row is found through grid_two_tile, then the tile whose half
        // shows the title is clicked.
        View row = rowOf(screen, "News 24 at eight", R.id.grid_two_tile);
        boolean first = texts(row.findViewById(R.id.grid_one)).contains("News 24 at eight");
        row.findViewById(first ? R.id.grid_one_tile : R.id.grid_two_tile).performClick();
        runUntil("the recording's details", () -> paired.launcher.findViewById(R.id.wa_record_delete) != null);
        View delete = paired.launcher.findViewById(R.id.wa_record_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The latest dialog is the delete confirmation opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.rec_delete_ok).performClick();
        runUntil("the recording gone from the TV", () -> onTv("at eight").isEmpty());
        // the details stay (the launcher keeps them on back: they allow no back navigation); the user opens the list
        openRecordings();
        runUntil("the list following", () -> paired.launcher.findViewById(R.id.record_grid) != null
                && !texts(paired.launcher.findViewById(R.id.record_grid)).contains("News 24 at eight"));
        // One of the four is gone.
        assertEquals(3, tv.list().size());
    }

    /** Three saved recordings (a manual one recorded since): a tap on a tile opens the recording on that tile. */
    @Test
    public void aSavedTileOpensItsOwnRecording() throws Exception {
        View screen = openRecordings();
        runUntil("the TV's recordings", () -> texts(screen).contains("TV Two late show"));
        long other = Long.parseLong(onTv("late show").get(0).replaceAll(".*\\[(\\d+)\\]", "$1"));
        // A half-hour TV Two recording ending 90 minutes before the late show starts; with the
        // late show at 10000 it runs 2800 to 4600.
        scheduleManually("TV Two", other - 7200, other - 5400);
        String name = paired.launcher.getString(R.string.recordings_manual);
        runUntil("the recording listed", () -> texts(screen.findViewById(R.id.record_grid)).contains(name));
        // Time moves to a minute past that end (4660 in the example), so the TV counts it as
        // saved.
        tv.passTime(other - 5400 + 60 - System.currentTimeMillis() / 1000);
        String scheduled = paired.launcher.getString(R.string.recordings_scheduled);
        View grid = screen.findViewById(R.id.record_grid);
        runUntil("three saved recordings",
                () -> texts(grid).contains(name) && texts(grid).indexOf(name) < texts(grid).indexOf(scheduled));
        View row = rowOf(grid, name, R.id.grid_two_tile);
        boolean first = texts(row.findViewById(R.id.grid_one)).contains(name);
        // Clicks the tile of the two that shows the manual recording, not its neighbour.
        row.findViewById(first ? R.id.grid_one_tile : R.id.grid_two_tile).performClick();
        runUntil("the recording's details", () -> paired.launcher.findViewById(R.id.wa_record) != null);
        RecordingDetails details = (RecordingDetails) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag("RECORDING_DETAILS");
        assertEquals(name, details.recordingInfo.title);
        // Play plays the recording at the details' place in the saved list
        assertEquals(name, ((TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER))
                .getScheduledItem(details.recordingIndex, 2, false).title);
    }
}
