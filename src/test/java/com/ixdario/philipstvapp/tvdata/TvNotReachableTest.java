package com.ixdario.philipstvapp.tvdata;

import static com.ixdario.philipstvapp.channels.ChannelScreens.shownChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** A TV that leaves the network is shown not reachable (Downloader's -100). */
@RunWith(RobolectricTestRunner.class)
public class TvNotReachableTest {

    /**
     * Set only once the TV is found, so leave() has nothing to stop when startTv or found throws
     * first.
     */
    private PairedTv paired;

    @After
    public void leave() {
        // Null when the test failed before the TV was found; stopping then would throw a
        // NullPointerException over the first failure.
        if (paired != null) {
            paired.stop();
        }
    }

    /**
     * The TV found by discovery, paired, added again by its address (Manual pairing), its channel followed on the
     * remote screen, leaves the network: its connections time out, the notify loop's fourth time-out in a row is
     * -100, JN_TV_NOT_REACHABLE makes the device manager rescan, and the TV not found again 30 s later is shown
     * offline. About two and a half minutes: the notify loop's connect time-out is 10 s and it waits 10 s between
     * tries.
     */
    @Test
    public void tvLeavingWithTheRemoteOpenIsShownOffline() throws Exception {
        paired = PairedTv.found(PairedTv.startTv());
        paired.launcher.showPairTv();
        PairedTv.idle();
        paired.launcher.findViewById(R.id.manual_pair_entry).performClick();
        PairedTv.idle();
        FragmentManager fragments = paired.launcher.getSupportFragmentManager();
        EditText address = (EditText) fragments.findFragmentByTag("ManualPairing").getView()
                .findViewById(R.id.manual_pair_ip_text);
        address.setText(paired.tv.getAddress().getHostAddress());
        // IME_ACTION_GO submits the address as the keyboard's Go key does; no button is pressed.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Manual pairing removes its fragment once the TV is added, so the missing tag marks the
        // add as done.
        PairedTv.waitUntil("the TV added again", () -> fragments.findFragmentByTag("ManualPairing") == null);
        // Back leaves the pair screen so the left panel's remote entry can be clicked.
        paired.launcher.onBackPressed();
        PairedTv.idle();
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        PairedTv.waitUntil("the TV's channel on the remote", () -> shownChannel(paired).equals("1"));
        // The key goes to the TV directly, not through the app, so "2" on screen shows the remote
        // following the TV's own state.
        paired.tv.pressKey("ChannelStepUp"); // on the TV's own remote
        PairedTv.waitUntil("the remote following the TV", () -> shownChannel(paired).equals("2"));
        AtomicBoolean notReachable = new AtomicBoolean();
        // Registered before the TV leaves so the event posted during the wait is caught; returning
        // false passes the message on to the Handler's own handleMessage, which does nothing.
        EventBus.register(new Handler(Looper.getMainLooper(), msg -> {
            notReachable.set(true);
            return false;
        }), new EventType[] {EventType.JN_TV_NOT_REACHABLE});
        View leftPanel = paired.launcher.findViewById(R.id.left_frame);
        TextView description = (TextView) leftPanel.findViewById(R.id.desc_tv);
        View tvIcon = leftPanel.findViewById(R.id.tv_icon);
        // Checked before the TV leaves, so the loop ending means the icon changed and was not
        // disabled from the start.
        assertTrue("shown online", tvIcon.isEnabled());

        paired.tv.leaveNetwork();

        // A limit of 300 000 ms, five minutes, about twice the expected time.
        long end = System.currentTimeMillis() + 300000;
        while (tvIcon.isEnabled()) { // the app's clock moves as on a device (the EPG sign-on retries meanwhile)
            assertTrue("shown offline in time", System.currentTimeMillis() < end);
            // The real sleep lets the TV's connections really time out; the shadow clock moves the
            // same 200 ms so the app's timers keep pace with that real time.
            Thread.sleep(200);
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            PairedTv.idle();
        }
        assertTrue("JN_TV_NOT_REACHABLE", notReachable.get());
        int offline = paired.launcher.getResources().getColor(R.color.mn_setting_item_selected_offline, null);
        assertEquals(offline, description.getCurrentTextColor());
        paired.launcher.showPairTv();
        PairedTv.idle();
        // getChildAt counts laid-out rows only, so the TV must be the first visible row.
        View row = ((ListView) paired.launcher.findViewById(R.id.tv_list)).getChildAt(0);
        assertEquals("Philips TV stand-in", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(row.findViewById(R.id.tv_icon).isEnabled());
        assertEquals(offline, ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
    }
}
