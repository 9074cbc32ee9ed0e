package com.ixdario.philipstvapp.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The channel jobs, from the app's start with the TV paired. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /**
     * Runs the app's main looper task by task, its clock moving on as it would on a device (the contextual
     * control's lists scroll by re-posting themselves), until the condition holds; 20 s at most.
     */
    static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10); // the TV answers on other threads
            } else {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    static List<String> menuTexts(ListView menu) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            texts.add(((TextView) menu.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
        }
        return texts;
    }

    /** The lists arrive and are kept: Watch TV leads the home menu with its entries; the remote's channel follows the TV. */
    @Test
    public void watchTvMenuAndRemoteChannelFollowTheTv() throws Exception {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String watchTv = paired.launcher.getString(R.string.menu_watch);
        runUntil("Watch TV in the menu", () -> menuTexts(menu).contains(watchTv));
        TvDataManager data = (TvDataManager) paired.device.getCapability(ServiceType.TV_DATA_MANAGER);
        assertEquals(5, data.getActiveChannelCount());

        menu.performItemClick(menu.getChildAt(0), 0, 0);
        runUntil("the Watch TV entries", () -> menuTexts(menu).contains(paired.launcher.getString(R.string.menu_channels)));
        assertEquals(List.of(paired.launcher.getString(R.string.menu_channels), paired.launcher.getString(R.string.menu_tv_guide),
                paired.launcher.getString(R.string.recordings_header), // the TV lists its recordings API
                paired.launcher.getString(R.string.reminders_header)), menuTexts(menu));

        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        runUntil("the TV's channel on the remote", () -> shownChannel().equals("1"));
        paired.tv.pressKey("ChannelStepUp"); // on the TV's own remote
        runUntil("the remote following the TV", () -> shownChannel().equals("2"));
        assertEquals(502, paired.tv.getCurrentCcid());
    }

    /** The text of the row the remote's channel control shows. */
    private String shownChannel() {
        ViewGroup list = (ViewGroup) paired.launcher.findViewById(R.id.middle_cc_list);
        if (list == null) {
            return "";
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() - list.getPaddingTop() == 0 && row instanceof TextView) {
                return ((TextView) row).getText().toString();
            }
        }
        return "";
    }
}
