/*
 * Tests two shell widgets inside a Robolectric activity. VerticalList shows one adapter row at the
 * list's full height and slides to another row on request. EventNotification is a banner fed by
 * EventBus notification events that shows the newest one. The layout helper forces an exact size,
 * so child sizes can be checked directly.
 */
package com.ixdario.philipstvapp.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdario.philipstvapp.events.AppEvent;
import com.ixdario.philipstvapp.events.BaseEventSource;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ShellWidgetsTest {

    private static void layout(View view, int width, int height) {
        // EXACTLY specs make the view take exactly the given size, here 200 by 80.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void verticalListShowsOneRowAndSlidesToTheChosenOne() {
        final Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final VerticalList list = new VerticalList(context);
        ((android.app.Activity) context).setContentView(list, new ViewGroup.LayoutParams(200, 80));
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("on", "off")));
        final List<Integer> reported = new ArrayList<Integer>();
        // Only the animated callback is recorded, since that is the one the slide reports.
        list.setOnItemSelectedListener(new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onPositionChangedAnimated(int position, boolean animate) {
                reported.add(position);
            }
        });
        layout(list, 200, 80);
        // In an 80-pixel-high list a single row fills the view: one child, 80 high.
        assertEquals(1, list.getChildCount());
        assertEquals("on", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(80, list.getChildAt(0).getHeight());

        list.scrollToPosition(1, true);
        // the slide runs one step a frame
        for (int frame = 0; frame < 200 && reported.isEmpty(); frame++) {
            // Each pass advances the clock by about one 60 Hz frame and runs one queued task; the
            // loop ends at the first report or after 200 frames (3.2 s).
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            ShadowLooper.shadowMainLooper().runOneTask();
        }

        assertEquals(Arrays.asList(1), reported);
        // After the slide, the only child shows row 1 and sits at the top.
        assertEquals("off", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(0, list.getChildAt(0).getTop());
    }

    @Test
    public void notificationBannerShowsTheNewestEventUntilItsTypeIsDropped() {
        final android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final EventNotification banner = new EventNotification(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(200, 50));
        // Pending main-looper work runs before the check that the banner starts hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());

        EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, new BaseEventSource("TV paired", AppEvent.TV_PAIRED));
        EventBus.post(EventType.APP_NOTIFICATION_DATA_ADD, new BaseEventSource("HDD full", AppEvent.HDD_ERROR));
        // Posted events reach the banner through the main looper, so the looper is idled before
        // the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The later of the two events is the one shown.
        assertEquals("HDD full", banner.getText().toString());

        // Dropping the HDD_ERROR type falls back to the event that remains.
        banner.handleEvent(AppEvent.HDD_ERROR);
        assertEquals("TV paired", banner.getText().toString());
        banner.performClick();
        // The click hides the banner even though one event is still held.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
