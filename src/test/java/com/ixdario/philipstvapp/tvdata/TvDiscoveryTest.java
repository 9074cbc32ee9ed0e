package com.ixdario.philipstvapp.tvdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandIn;

/** The app finds the TV stand-in on the LAN, lists it, and shows it offline when it leaves. */
@RunWith(RobolectricTestRunner.class)
public class TvDiscoveryTest {

    private static final String TV_NAME = "Philips TV stand-in";
    private static final EventType[] EVENTS = {EventType.TV_PAIRING_REQUIRED, EventType.ADM_TV_CAPABILITY_LOST};

    private TvStandIn tv;
    private final List<EventType> events = new ArrayList<>();
    private final List<Object> eventData = new ArrayList<>();
    /**
     * msg.what is read as the ordinal of an EventType, and msg.obj as its data.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper(), msg -> {
        events.add(EventType.values()[msg.what]);
        eventData.add(msg.obj);
        return true;
    });

    @Before
    public void joinLan() throws Exception {
        InetAddress lan = TvStandIn.lanAddress();
        // Wi-Fi reports this machine's LAN address: the app's JmDNS binds it (WifiInfo.getIpAddress, little-endian)
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(lan);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        tv = new TvStandIn(lan, TvStandIn.DEFAULT_PORT).start();
        // The recorder is registered after the TV has started, so it also receives what the app
        // posts on finding it.
        EventBus.register(recorder, EVENTS);
    }

    @After
    public void leave() {
        // Unregister first, so this test's recorder receives nothing from later tests.
        EventBus.unregister(recorder, EVENTS);
        AppEngine engine = AppEngine.getInstance();
        // Either value may be null if the app never started, for example when joinLan failed.
        if (engine != null && engine.activityManager != null) {
            engine.activityManager.stop(); // as the engine's release does: discovery ends, the next test starts clean
        }
        StartApp.stop();
        // tv is null if joinLan failed before starting it.
        if (tv != null) {
            tv.stop();
        }
    }

    /**
     * The app posts to the main looper, so it is drained before each check, with polling every 100
     * ms. After the deadline it is drained and checked once more, so a result posted during the
     * last sleep still counts.
     */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The row of the TV list that names the stand-in, or null. */
    private static View tvRow(ListView list) {
        // Only the rows laid out as children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && TV_NAME.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the TV list and waits for the stand-in's row; returns the list. */
    private static ListView openTvList(JeevesLauncherActivity launcher) throws InterruptedException {
        launcher.showPairTv();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) launcher.findViewById(R.id.tv_list);
        // JmDNS discovery can take a while, so the wait allows up to 30 seconds.
        assertTrue("the TV is listed", waitFor(() -> tvRow(list) != null, 30000));
        return list;
    }

    /**
     * The TV found over JmDNS is listed; since it pairs by digest (PIN), the app does not auto-select it
     * but asks for pairing (TV_PAIRING_REQUIRED with that TV).
     */
    @Test
    public void foundTvIsListedAndPairingAsked() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        openTvList(launcher);
        AppEngine engine = AppEngine.getInstance();
        AppDevice device = null;
        for (Object each : engine.activityManager.getDevicesWithCapability(ServiceType.TV_DATA_MANAGER)) {
            if (tv.getAddress().getHostAddress().equals(((AppDevice) each).getActiveIp())) {
                device = (AppDevice) each;
            }
        }
        assertNotNull("the TV at the stand-in's address is among the app's devices", device);
        assertEquals(TV_NAME, device.getFriendlyName());
        assertEquals("the TV is kept (and saved) with its address", tv.getAddress().getHostAddress(), device.dbDevice.ipAddress);
        assertTrue(device.usesManualAuth());
        // The event arrives through the main looper, which waitFor drains.
        assertTrue(waitFor(() -> events.contains(EventType.TV_PAIRING_REQUIRED), 10000));
        assertTrue("TV_PAIRING_REQUIRED names this TV", eventData.contains(device));
        assertNull("not auto-selected while pairing is required", engine.selectedDevice);
    }

    /**
     * The TV chosen in the list shows online; when it leaves the network the app shows it offline. The app learns it
     * from JmDNS (goodbye: NSD_DEVICE_LOST_TV, then ADM_TV_CAPABILITY_LOST); the notify loop's refused connection is
     * -19 on a desktop JVM, not the -100 that posts JN_TV_NOT_REACHABLE.
     */
    @Test
    public void tvLeavingIsShownNotReachable() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        ListView list = openTvList(launcher);
        View row = tvRow(list);
        list.performItemClick(row, list.getPositionForView(row), 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View leftPanel = launcher.findViewById(R.id.left_frame);
        TextView description = (TextView) leftPanel.findViewById(R.id.desc_tv);
        View tvIcon = leftPanel.findViewById(R.id.tv_icon);
        assertTrue("selected", waitFor(() -> TV_NAME.equals(description.getText().toString()), 5000));
        assertTrue("shown online", tvIcon.isEnabled());
        assertTrue(tvRow(list).findViewById(R.id.tv_icon).isEnabled());

        tv.stop(); // it leaves the network: JmDNS says goodbye, its HTTP server is gone

        // Offline status comes from the JmDNS goodbye, not from a failed connection, so it can
        // take up to 30 seconds.
        assertTrue("shown offline", waitFor(() -> !tvIcon.isEnabled(), 30000));
        assertTrue(events.contains(EventType.ADM_TV_CAPABILITY_LOST));
        // The offline colour must show in both places: the left panel and the TV list row.
        int offline = launcher.getResources().getColor(R.color.mn_setting_item_selected_offline, null);
        assertEquals(offline, description.getCurrentTextColor());
        row = tvRow(list);
        assertFalse(row.findViewById(R.id.tv_icon).isEnabled());
        assertEquals(offline, ((TextView) row.findViewById(R.id.tv_name)).getCurrentTextColor());
    }
}
