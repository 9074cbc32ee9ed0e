package com.ixdario.philipstvapp.ambilight;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.utils.ListNode;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test helper: what a user does on the Ambilight and Hue screens (menu entries, taps, drags) and waiting for the TV. */
public final class Screens {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Screens() {
    }

    /** Clicks the home menu entry with this text, as LeftPanel's list shows it. */
    public static void openMenu(JeevesLauncherActivity launcher, int text) throws InterruptedException {
        ListView menu = (ListView) launcher.findViewById(R.id.left_panel_app_menu);
        // Menu rows exist only once LeftPanel's list is filled and laid out. The row is looked up
        // again below because the lambda's result is not kept.
        PairedTv.waitUntil("the menu entry " + launcher.getString(text), () -> row(menu, launcher.getString(text)) >= 0);
        int row = row(menu, launcher.getString(text));
        // The row is a child index, which equals the adapter position only while the list is
        // scrolled to its top.
        menu.performItemClick(menu.getChildAt(row), row, 0);
        PairedTv.idle();
    }

    /** The row of the home menu showing this text, -1 when none. */
    public static int row(ListView menu, String text) {
        // Only the children laid out are searched, so an entry scrolled out of view gives -1.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView header = (TextView) menu.getChildAt(i).findViewById(R.id.header_text);
            // contentEquals is used because getText is a CharSequence that may be styled, which
            // String.equals would never match.
            if (header != null && text.contentEquals(header.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger put down and lifted at x, y of the view. */
    public static void tap(View view, float x, float y) {
        // Both events share the down time t. UP comes 50 ms later, well under the long-press
        // timeout, so the view sees a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        PairedTv.idle();
    }

    public static void tapCenter(View view) {
        // The view must be laid out first, or with width and height 0 the tap lands at 0, 0.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger drawn from x, y by dx, dy over the view. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight even MOVE steps, 20 ms apart. For example, dy = -80 moves by -10 each, so the last
        // MOVE is at the end point at 160 ms.
        for (int k = 1; k <= 8; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x + dx * k / 8, y + dy * k / 8, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        PairedTv.idle();
    }

    /** The colour wheel's primary picker dragged halfway to the wheel's left edge. */
    public static void dragPicker(JeevesLauncherActivity launcher) {
        View picker = launcher.findViewById(R.id.primary_circular_color_picker_view);
        // getLeft and getTop are relative to the picker's parent, so these coordinates suit
        // colorwheel_layout only when it is that parent.
        drag(launcher.findViewById(R.id.colorwheel_layout), picker.getLeft() + picker.getWidth() / 2f,
                picker.getTop() + picker.getHeight() / 2f, 0, -picker.getLeft() / 2f);
    }

    /**
     * Drags the list of the overlay shown (brightness, presets, styles, ...) by dy and lets the overlay close
     * itself, as it does 3 s after the finger leaves; its value then reaches the screen that opened it.
     */
    public static void chooseInOverlay(JeevesLauncherActivity launcher, int dy) throws InterruptedException {
        // Lets the overlay opened by the last tap attach before it is looked up.
        PairedTv.idle();
        View list = launcher.findViewById(R.id.list);
        // R.id.list is found only while an overlay is shown.
        assertTrue("an overlay is shown", list != null);
        drag(list, list.getWidth() / 2f, list.getHeight() / 2f, 0, dy);
        // 4 s, one past the overlay's 3 s close delay.
        passes(4);
    }

    /** The app's clock moves on by that many seconds (timers, polls), the TV's answers arriving meanwhile. */
    public static void passes(int seconds) throws InterruptedException {
        // Each round gives the looper 500 ms after 100 ms of real time for the TV's replies.
        // passes(31) is 62 rounds: 31 s of app clock in about 6 s.
        for (int i = 0; i < seconds * 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        PairedTv.idle();
    }

    /**
     * Waits until the app has read the TV's settings menu again after a change (the app reads the whole menu
     * whenever the TV reports a change; its screens read the nodes meanwhile).
     */
    public static void settled(PairedTv paired) throws InterruptedException {
        TvDataManager data = (TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER);
        within("the app reading the TV's menu", () -> {
            NodeStaticStructure video = data.getAmbilightSetting("ambilight_follow_video");
            // All four are needed. The node is present but with no items until the menu's read has
            // filled it, and its content must be a ListNode.
            return paired.tv.settings.isRead() && data.ambilightManager.menuFetched && video != null
                    && !((ListNode) video.content).availableItems.isEmpty();
        });
        // Gives one more second for the screens to read the refreshed nodes.
        passes(1);
    }

    /** Waits until the condition holds, the app's clock moving on meanwhile (20 s at most). */
    public static void within(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time. At 100 ms per round it allows about 200 rounds, up to
        // about 40 s of app clock at 200 ms each.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before each wait. A condition already true returns at once, after only the
            // final idle.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        PairedTv.idle();
    }
}
