package com.ixdario.philipstvapp.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.ccoverlay.OverlayFragment;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.host.StartedServices;
import com.ixdario.philipstvapp.host.WidgetService;
import com.ixdario.philipstvapp.services.RemoteControlService;
import com.ixdario.philipstvapp.tvdata.RemoteKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The remote screen, its volume and mute controls and track pad, the home-screen widget and the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetService.class)
public class RemoteControlTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        // Services the app has started are stopped before the pairing ends.
        StartedServices.stop();
        paired.stop();
    }

    private void openRemote() throws Exception {
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        PairedTv.waitUntil("the remote screen", () -> paired.launcher.getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof RemoteControlFragment);
    }

    /** Runs the key service for the keys sent, and waits until the TV has this many keys. */
    private void keysReachTv(int count) throws Exception {
        StartedServices.run(RemoteControlService.class);
        // The wait passes at this many keys or more; the tests then check the exact list.
        PairedTv.waitUntil(count + " keys on the TV", () -> paired.tv.getLastKeys().size() >= count);
    }

    private static void touch(View view, int action, float x, float y, long downTime, long time) {
        // The meta state is 0. The event goes back to the pool after dispatch and must not be
        // kept.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the view: down at (x, y), moved by (dx, dy) over the given time, up. */
    private static void swipe(View view, float dx, float dy, long millis) {
        // The finger starts at the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Event times share the uptime clock that MotionEvent uses.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, down, down);
        // Four equal moves: dy -300 over 300 ms moves 75 px every 75 ms.
        for (int step = 1; step <= 4; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, down, down + millis * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy, down, down + millis);
        PairedTv.idle();
    }

    /** The menu's remote button opens the remote screen; every key on its pages reaches the TV. */
    @Test
    public void remoteScreenKeysReachTheTv() throws Exception {
        openRemote();
        ViewPager pager = (ViewPager) paired.launcher.findViewById(R.id.remote_control_pages);
        LinearLayout dots = (LinearLayout) paired.launcher.findViewById(R.id.controls_page_indicator);
        List<String> sent = new ArrayList<>();
        List<View> tapped = new ArrayList<>();
        for (int page = 0; page < dots.getChildCount(); page++) {
            dots.getChildAt(page).performClick(); // the page's dot
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page slides in
            for (View key : keysOn(pager)) {
                // The pager also keeps its neighbouring pages attached, so keys already tapped on
                // an earlier page are skipped.
                if (!tapped.contains(key)) {
                    tapped.add(key);
                    key.performClick();
                    // Keys tagged with a RemoteKey give their label; grid keys are named from
                    // their text.
                    sent.add(key.getTag() instanceof RemoteKey ? ((RemoteKey) key.getTag()).label
                            : gridKey(((TextView) key.findViewById(R.id.button_id)).getText().toString()));
                }
            }
        }
        keysReachTv(sent.size());
        assertEquals(Arrays.asList("Source", "Subtitle", "Info", "Options", "Back", "WatchTV", "Home", "Record",
                "Rewind", "Play", "Pause", "FastForward", "Stop", "RedColour", "GreenColour", "YellowColour",
                "BlueColour"), sent);
        // The TV receives the keys in the order they were tapped.
        assertEquals(sent, paired.tv.getLastKeys());
    }

    /** The keys shown in the pager: those of the key pages and the grid's, power left out (WakeUpTest). */
    private List<View> keysOn(ViewGroup group) {
        List<View> keys = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // && binds tighter than ||, so this takes any RemoteKey-tagged view, or a grid button
            // that is not power.
            if (child.getTag() instanceof RemoteKey || child.getId() == R.id.image_button
                    && !paired.launcher.getString(R.string.control_power).equals(
                            ((TextView) child.findViewById(R.id.button_id)).getText().toString())) {
                keys.add(child);
            } else if (child instanceof ViewGroup) {
                keys.addAll(keysOn((ViewGroup) child));
            }
        }
        return keys;
    }

    private String gridKey(String label) {
        // labels and keys are parallel arrays; control_exit sends WatchTV.
        int[] labels = {R.string.control_info, R.string.control_options, R.string.control_back, R.string.control_exit,
                R.string.control_home};
        String[] keys = {"Info", "Options", "Back", "WatchTV", "Home"};
        for (int i = 0; i < labels.length; i++) {
            if (paired.launcher.getString(labels[i]).equals(label)) {
                return keys[i];
            }
        }
        // An unknown grid label fails the test, so a new grid key needs an entry here.
        throw new AssertionError(label);
    }

    /** The volume control shows the TV's volume when the screen opens; a flick sets it; the mute control mutes. */
    @Test
    public void volumeControlShowsSetsAndMutes() throws Exception {
        paired.tv.pressKey("VolumeUp"); // the TV's own remote: 16
        paired.tv.pressKey("VolumeUp");
        openRemote();
        View volume = paired.launcher.findViewById(R.id.left_cc_list);
        PairedTv.waitUntil("the TV's volume shown", () -> "17".equals(((TextView) ((ViewGroup) volume).getChildAt(0)).getText().toString()));

        swipe(volume, 0, -volume.getHeight(), 300); // one step up
        PairedTv.waitUntil("the volume set", () -> paired.tv.getVolume() == 18);
        assertEquals("18", ((TextView) ((ViewGroup) volume).getChildAt(0)).getText().toString());

        // volume, channel, mute: the TV's channel list is in
        PairedTv.waitUntil("the channel control", () -> paired.launcher.getString(R.string.cxc_channel)
                .contentEquals(((TextView) paired.launcher.findViewById(R.id.middle_cc_name)).getText()));
        View mute = paired.launcher.findViewById(R.id.right_cc_list);
        // No movement within 50 ms counts as a tap.
        swipe(mute, 0, 0, 50); // a tap
        OverlayFragment overlay = (OverlayFragment) paired.launcher.getSupportFragmentManager().findFragmentByTag("Overlay");
        assertEquals(paired.launcher.getString(R.string.cxc_muted),
                ((TextView) overlay.getView().findViewById(R.id.toggle_description)).getText().toString());
        // Mute is expected as the third key, after the two presses at the start.
        keysReachTv(3);
        assertEquals("Mute", paired.tv.getLastKeys().get(2));
        assertTrue(paired.tv.isMuted());
    }

    /** Flicks on the track pad send cursor keys, a tap sends OK. */
    @Test
    public void trackPadSendsCursorKeys() throws Exception {
        openRemote();
        View pad = paired.launcher.findViewById(R.id.track_pad);
        // Two thirds of the height upward in 60 ms; then half the width to the left; then a tap.
        swipe(pad, 0, -pad.getHeight() * 2 / 3f, 60);
        swipe(pad, -pad.getWidth() / 2f, 0, 60);
        swipe(pad, 0, 0, 50);
        keysReachTv(3);
        assertEquals(Arrays.asList("CursorUp", "CursorLeft", "Confirm"), paired.tv.getLastKeys());
    }

    /** The home-screen widget (placed by the user) sends its keys through RemoteControlService: channel up. */
    @Test
    public void widgetKeysReachTheTv() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int id = Shadows.shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(RemoteControlWidget.class, R.layout.remote_control_widget);
        View widget = Shadows.shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        int channel = paired.tv.getCurrentCcid();
        widget.findViewById(R.id.widget_channel_up).performClick();
        keysReachTv(1);
        assertEquals(Arrays.asList("ChannelStepUp"), paired.tv.getLastKeys());
        assertEquals(channel + 1, paired.tv.getCurrentCcid());
    }

    /** Leaving the app puts the remote in the notification area; its keys reach the TV with the app away. */
    @Test
    public void notificationKeysReachTheTv() throws Exception {
        StartApp.stop(); // the user leaves the app
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1468 must match the id the app posts its notification under.
        android.app.Notification notification = Shadows.shadowOf(manager).getNotification(1468);
        // Applying the big view into a parent gives clickable views for its buttons.
        View keys = notification.bigContentView.apply(app, new FrameLayout(app));
        int volume = paired.tv.getVolume();
        keys.findViewById(R.id.notif_vol_up).performClick();
        keysReachTv(1);
        assertEquals(volume + 1, paired.tv.getVolume());
    }
}
