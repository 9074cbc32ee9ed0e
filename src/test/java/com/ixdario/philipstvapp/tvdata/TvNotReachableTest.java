package com.ixdario.philipstvapp.tvdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** A TV added by its address that leaves the network is shown not reachable (Downloader's -100). */
@RunWith(RobolectricTestRunner.class)
public class TvNotReachableTest {

    private PairedTv paired;

    @After
    public void leave() {
        if (paired != null) {
            paired.stop();
        }
    }

    /**
     * The TV's connections time out: the notify loop's fourth time-out in a row is -100, JN_TV_NOT_REACHABLE
     * makes the device manager rescan, and the TV not found again 30 s later is shown offline.
     * About two minutes: the notify loop's connect time-out is 10 s and it waits 10 s between tries.
     */
    @Test
    public void tvAddedByAddressLeavingIsShownOffline() throws Exception {
        paired = PairedTv.start();
        AtomicBoolean notReachable = new AtomicBoolean();
        EventBus.register(new Handler(Looper.getMainLooper(), msg -> {
            notReachable.set(true);
            return false;
        }), new EventType[] {EventType.JN_TV_NOT_REACHABLE});
        View leftPanel = paired.launcher.findViewById(R.id.left_frame);
        TextView description = (TextView) leftPanel.findViewById(R.id.desc_tv);
        View tvIcon = leftPanel.findViewById(R.id.tv_icon);
        assertTrue("shown online", tvIcon.isEnabled());

        paired.tv.leaveNetwork();

        long end = System.currentTimeMillis() + 180000;
        while (!notReachable.get()) {
            assertTrue("JN_TV_NOT_REACHABLE in time", System.currentTimeMillis() < end);
            PairedTv.idle();
            Thread.sleep(200);
        }
        Thread.sleep(500); // the device manager's rescan starts its 30 s wait
        for (int s = 0; s < 60 && tvIcon.isEnabled(); s++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertFalse("shown offline", tvIcon.isEnabled());
        int offline = paired.launcher.getResources().getColor(R.color.mn_setting_item_selected_offline, null);
        assertEquals(offline, description.getCurrentTextColor());
        paired.launcher.showPairTv();
        PairedTv.idle();
        View row = ((ListView) paired.launcher.findViewById(R.id.tv_list)).getChildAt(0);
        assertEquals("Philips TV stand-in", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(row.findViewById(R.id.tv_icon).isEnabled());
        assertEquals(offline, ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
    }
}
