package com.ixdario.philipstvapp.channels;

import static com.ixdario.philipstvapp.channels.ChannelScreens.cells;
import static com.ixdario.philipstvapp.channels.ChannelScreens.findList;
import static com.ixdario.philipstvapp.channels.ChannelScreens.openMenuEntry;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static com.ixdario.philipstvapp.channels.ChannelScreens.tap;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private PairedTv paired;
    private final List<EventType> failures = new ArrayList<>();
    /**
     * Each message's what is read as an EventType ordinal, so failures must be posted with the
     * ordinal there; running on the main looper means they are recorded as the Robolectric looper
     * runs.
     */
    private final Handler failureRecorder = new Handler(Looper.getMainLooper(), msg -> failures.add(EventType.values()[msg.what]));

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
        // Only the favourites sync failure is subscribed, so no other event type reaches failures.
        EventBus.register(failureRecorder, new EventType[] {EventType.CHANNEL_FAV_SYNC_FAILED});
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** Favourites: channels marked and unmarked, the list reordered and renamed; the TV's list and the app's follow each. */
    @Test
    public void favouritesEditedFollowOnTheTv() throws Exception {
        openMenuEntry(paired, R.string.menu_watch, R.string.menu_channels);
        // The full channel grid shows five channels before a list is chosen; Favourites then
        // narrows it to three.
        runUntil("the channels", () -> cells(grid(R.id.channel_grid)).size() == 5);
        chooseList("Favourites");
        runUntil("the favourites", () -> cells(grid(R.id.channel_grid)).size() == 3);

        view(R.id.channel_mode_add).performClick();
        // The add grid shows all five channels, so any of them can be toggled.
        runUntil("the channels to mark", () -> cells(grid(R.id.channel_favourite_grid)).size() == 5);
        tap(grid(R.id.channel_favourite_grid), "2"); // marked
        tap(grid(R.id.channel_favourite_grid), "3"); // unmarked
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30)); // the edits go to the TV 30 s after the last
        // Marking 2 appends 502 after the favourites that remain, and unmarking 3 drops 503, so
        // the TV's order is expected as 501, 505, 502.
        runUntil("the TV's favourites", () -> paired.tv.channels.getFavourites().equals(List.of(501, 505, 502)));
        // Leaving the add screen returns to the grid, which must again hold three favourites.
        paired.launcher.onBackPressed();
        runUntil("the app's favourites", () -> appList("1").equals(List.of("501", "505", "502"))
                && cells(grid(R.id.channel_grid)).size() == 3);

        view(R.id.channel_mode_reorder).performClick();
        // At least two laid-out children are needed because the drag below uses the first two
        // cells as its start and end points.
        runUntil("the channels to reorder", () -> cells(grid(R.id.channel_reorder_grid)).size() == 3
                && grid(R.id.channel_reorder_grid).getChildCount() >= 2);
        GridView reorder = grid(R.id.channel_reorder_grid);
        View first = reorder.getChildAt(0);
        View second = reorder.getChildAt(1);
        // The long press goes straight through the grid's listener at position 0 to start dragging
        // the first cell; the touches that follow move it over the second.
        reorder.getOnItemLongClickListener().onItemLongClick(reorder, first, 0, 0); // a long press
        touch(reorder, MotionEvent.ACTION_DOWN, first);
        touch(reorder, MotionEvent.ACTION_MOVE, second);
        long moved = SystemClock.uptimeMillis();
        // Simulated uptime must pass at least 500 ms after the move before the finger lifts, so
        // the grid has redrawn with the cells swapped.
        runUntil("the grid drawn with the cells swapped", () -> SystemClock.uptimeMillis() > moved + 500);
        touch(reorder, MotionEvent.ACTION_UP, second);
        paired.launcher.onBackPressed(); // leaving the screen sends the order
        // Swapping the first two of 501, 505, 502 gives 505, 501, 502, which is expected both on
        // the TV and in the app's list "1".
        runUntil("the new order on the TV and in the app", () -> paired.tv.channels.getFavourites().equals(List.of(505, 501, 502))
                && appList("1").equals(List.of("505", "501", "502")));

        runUntil("the channel list again", () -> view(R.id.channel_mode_rename) != null);
        view(R.id.channel_mode_rename).performClick();
        // The dialog is fetched only once one is shown, so its field exists before it is filled.
        runUntil("the rename dialog", () -> PairedTv.shownDialog() != null);
        AlertDialog rename = PairedTv.shownDialog();
        ((EditText) rename.findViewById(R.id.channel_fav_list_new_name)).setText("Evening");
        rename.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the dialog's confirm button
        runUntil("the TV's list renamed", () -> paired.tv.channels.getFavouriteName().equals("Evening"));
        // The list picker's text shows the current list's name, so it reads Evening once the app
        // has taken the rename.
        runUntil("the app's list renamed", () -> ((TextView) view(R.id.ListPickerDropDown)).getText().toString().equals("Evening"));
        assertEquals(List.of(), failures); // no edit reported as failed
    }

    private View view(int id) {
        // Views are looked up through ChannelScreens on the paired launcher; callers wait with
        // runUntil wherever a view may not be there yet, as with the rename button.
        return ChannelScreens.view(paired, id);
    }

    private GridView grid(int id) {
        return (GridView) view(id);
    }

    /** Chooses a channel list in the channel list's picker, as the user taps it. */
    private void chooseList(String name) throws InterruptedException {
        // The picker is tapped only once it exists and shows a list name.
        runUntil("the list picker", () -> view(R.id.ListPickerDropDown) != null
                && ((TextView) view(R.id.ListPickerDropDown)).getText().length() > 0);
        view(R.id.ListPickerDropDown).performClick();
        // Tapping the picker opens a popup window, and its ListView is taken from the latest popup
        // Robolectric recorded.
        ListView lists = findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            // Adapter items are compared to the name with equals, and the first match wins.
            if (lists.getAdapter().getItem(i).equals(name)) {
                // Clicking with a freshly built row view runs the list's click listener the way a
                // user's tap does.
                lists.performItemClick(lists.getAdapter().getView(i, null, lists), i, 0);
                return;
            }
        }
        // The test fails when no item matches.
        throw new AssertionError("no list " + name);
    }

    /** The ccids of a channel list as the app keeps it. */
    private List<String> appList(String listId) {
        List<String> ids = new ArrayList<>();
        // The list is read from the device's TV data manager capability, so it reflects what the
        // app keeps rather than what the TV returns.
        List<?> channels = ((TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER)).getChannelListOf(listId);
        // A missing list gives an empty result instead of failing.
        for (int i = 0; channels != null && i < channels.size(); i++) {
            ids.add(((Channel2) channels.get(i)).getId());
        }
        return ids;
    }

    private static void touch(View view, int action, View at) {
        // The event lands at the centre of the target cell in the grid's coordinates, because
        // getLeft and getTop are relative to the parent: a cell at left 200 with width 100 is
        // touched at x 250.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }
}
