package com.ixdario.philipstvapp.manualpairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.PowerState;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandIn;

/** Adding a TV by its address, pairing it with the PIN it shows, and following its state, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvPairingTest {

    /** This machine's address, as TvStandIn picks it; -Dtv.address=... overrides it. */
    private static final InetAddress TV_ADDRESS = address();

    /**
     * Created fresh for each test in setUp, and stopped in tearDown.
     */
    private TvStandIn tv;
    /**
     * Filled by the recorder as events are dispatched and read by the tests between looper runs; a
     * copy-on-write list can be iterated while another thread appends to it.
     */
    private final List<EventType> events = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so recording happens only when the tests idle that looper.
     */
    private final Handler recorder = new Handler(Looper.getMainLooper(), msg -> {
        // msg.what is taken as the ordinal of an EventType; a value outside the enum's range
        // throws here.
        events.add(EventType.values()[msg.what]);
        return false;
    });
    /**
     * The only events recorded. The same array is used to register in setUp and to unregister in
     * tearDown, so both calls cover the same types.
     */
    private static final EventType[] RECORDED = {EventType.TV_PAIR_PIN_REQUIRED, EventType.TV_PAIR_INVALID_PIN,
            EventType.TV_PAIR_SUCCESSFUL, EventType.TVC_CHANNEL_CHANGED};

    /**
     * A static field initializer cannot throw checked exceptions, so a failed lookup is wrapped;
     * the class then fails to initialize and every test in it fails.
     */
    private static InetAddress address() {
        try {
            String given = System.getProperty("tv.address");
            return given != null ? InetAddress.getByName(given) : TvStandIn.lanAddress();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new process has no listeners: drop those of the apps earlier tests started (their engine threads
        // outlive StartApp.stop() and would take the TV in too, each asking it for a PIN).
        Field registered = EventBus.class.getDeclaredField("handlers");
        // Allows reading the field whatever its access modifier. The null receiver in get(null)
        // works only because handlers is a static field.
        registered.setAccessible(true);
        // Holds the map's own monitor while clearing it, so code that synchronizes on the same map
        // never sees it half-cleared.
        synchronized (registered.get(null)) {
            ((Map<?, ?>) registered.get(null)).clear();
        }
        // Started before the app, so the engine finds a listening TV as soon as a test sends its
        // address.
        tv = new TvStandIn(TV_ADDRESS, TvStandIn.DEFAULT_PORT).start();
        // The phone is on Wi-Fi (ManualPairing asks).
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network reported is connected Wi-Fi, available, with subtype 0.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registered last, after the earlier handlers were dropped, so nothing in setUp removes
        // it.
        EventBus.register(recorder, RECORDED);
    }

    @After
    public void tearDown() {
        EventBus.unregister(recorder, RECORDED);
        StartApp.stop();
        if (tv != null) {
            tv.stop();
        }
    }

    /** Runs the app's main looper until the condition holds (the TV answers on other threads). */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured on the wall clock, not the looper's clock. Each pass runs the
        // tasks posted so far and then sleeps 50 ms so the other threads can progress. If the
        // condition already holds, there is no sleep and only the final idle runs.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Runs whatever was posted in the same step that made the condition true, before the test
        // asserts on it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dotted address string a user would type into the manual pairing field.
     */
    private String ip() {
        return tv.getAddress().getHostAddress();
    }

    /**
     * A dismissed dialog counts as none, so a wait cannot be satisfied by a PIN dialog that has
     * already closed.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Typing into R.id.pin_entry and then clicking the positive button is the dialog's submit
     * path.
     */
    private static void enterPin(AlertDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pin_entry)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The TV list's "Manual pairing": the address typed and sent adds the TV, listed by its name. */
    @Test
    public void manualPairingByAddressAddsTheTv() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        // Opens the TV list. Each idle lets the pending fragment transactions run before the next
        // view lookup.
        launcher.showPairTv();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.manual_pair_entry).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ManualPairing dialog = (ManualPairing) launcher.getSupportFragmentManager().findFragmentByTag("ManualPairing");
        EditText address = (EditText) dialog.getView().findViewById(R.id.manual_pair_ip_text);
        address.setText(ip());
        // Sends the Go action from the keyboard, which submits the address without pressing a
        // button.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);

        ListView list = (ListView) launcher.findViewById(R.id.tv_list);
        waitUntil("the TV in the list", () -> list.getAdapter().getCount() == 2); // the TV and the manual entry
        assertEquals("Philips TV stand-in", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        List<AppDevice> tvs = AppEngine.getInstance().activityManager.getDevicesWithCapability(ServiceType.TV_DATA_MANAGER);
        assertEquals(1, tvs.size());
        assertEquals(ip(), tvs.get(0).getActiveIp());
        assertTrue(tvs.get(0).isManuallyAdded());
        waitUntil("the dialog closed", () -> launcher.getSupportFragmentManager().findFragmentByTag("ManualPairing") == null);
    }

    /**
     * A new TV that wants pairing opens the TV list from the home screen and asks for the PIN the TV shows;
     * a wrong PIN is refused and asked again; the right one pairs the TV and selects it.
     */
    @Test
    public void pairingAsksForThePinAndRefusesAWrongOne() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        // Nothing is selected before pairing, so the selection made later comes from this test.
        assertNull(AppEngine.getInstance().selectedDevice);
        ManualPairingManager.requestSystemInfo("ManualPairing", ip(), "1925", true, JsonProtocol.HTTP_JSON, null);

        waitUntil("the PIN dialog", () -> shownDialog() != null);
        assertTrue(launcher.isScreenShown(Screen.PAIR_TV));
        String pin = tv.getPin();
        assertNotNull("the TV shows a PIN", pin);
        AlertDialog first = shownDialog();
        // Adds one to the PIN modulo 10000 and pads it to four digits, so the result always
        // differs from the PIN shown. For example, 0420 becomes 0421, and 9999 becomes 0000.
        enterPin(first, String.format("%04d", (Integer.parseInt(pin) + 1) % 10000)); // not the one shown
        // Compares by reference, so the wait ends only when a new PIN dialog instance appears.
        waitUntil("the PIN asked again", () -> shownDialog() != null && shownDialog() != first);
        assertTrue(events.contains(EventType.TV_PAIR_INVALID_PIN));
        // The refused PIN left no pairing on the TV and no selection in the app.
        assertTrue(tv.getPairedDevices().isEmpty());
        assertNull(AppEngine.getInstance().selectedDevice);

        // Reads the TV's PIN again at this point, rather than reusing the value read earlier.
        enterPin(shownDialog(), tv.getPin());
        waitUntil("the TV selected", () -> AppEngine.getInstance().selectedDevice != null);
        assertTrue(events.contains(EventType.TV_PAIR_SUCCESSFUL));
        assertEquals(1, tv.getPairedDevices().size());
        AppDevice selected = AppEngine.getInstance().selectedDevice;
        assertEquals(ip(), selected.getActiveIp());
        assertTrue("paired credentials in use", selected.isPaired());
    }

    /** Once selected, the TV's channel and power changes made with its own remote reach the app (notify loop). */
    @Test
    public void appFollowsTheTvsState() throws Exception {
        StartApp.start();
        ManualPairingManager.requestSystemInfo("ManualPairing", ip(), "1925", true, JsonProtocol.HTTP_JSON, null);
        waitUntil("the PIN dialog", () -> shownDialog() != null && tv.getPin() != null);
        enterPin(shownDialog(), tv.getPin());
        waitUntil("the TV selected", () -> AppEngine.getInstance().selectedDevice != null);
        AppDevice selected = AppEngine.getInstance().selectedDevice;
        waitUntil("the TV's channel", () -> selected.settings.credentials != null
                && String.valueOf(tv.getCurrentCcid()).equals(selected.settings.credentials.getCcid()));

        int before = tv.getCurrentCcid();
        // Cleared so that only events raised after the key press count toward the channel-change
        // check.
        events.clear();
        tv.pressKey("ChannelStepUp");
        assertNotEquals(before, tv.getCurrentCcid());
        waitUntil("the new channel", () -> String.valueOf(tv.getCurrentCcid()).equals(selected.settings.credentials.getCcid()));
        assertEquals("TV Two", selected.settings.credentials.getName());
        assertTrue(events.contains(EventType.TVC_CHANNEL_CHANGED));

        tv.pressKey("Standby");
        // The standby key reaches the app the same way, as a power state change.
        waitUntil("standby", () -> selected.settings.powerState == PowerState.STANDBY);
    }
}
