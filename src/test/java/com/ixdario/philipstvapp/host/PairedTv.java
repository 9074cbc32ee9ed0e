package com.ixdario.philipstvapp.host;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.manualpairing.ManualPairingManager;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.services.ControlPointService;
import com.ixdario.philipstvapp.services.JsonProtocol;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.utils.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandIn;

/**
 * Test helper: the TV stand-in on this machine, and the app started (StartApp) and paired with it as a user
 * does it once: the TV added by its address (what "Manual pairing" sends) and the PIN it shows typed in.
 */
public class PairedTv {

    public final TvStandIn tv;
    public final JeevesLauncherActivity launcher;
    public final AppDevice device;

    private PairedTv(TvStandIn tv, JeevesLauncherActivity launcher, AppDevice device) {
        this.tv = tv;
        this.launcher = launcher;
        this.device = device;
    }

    /** The TV stand-in on this machine's address (-Dtv.address=... to choose another), port 1925. */
    public static TvStandIn startTv() throws Exception {
        // A new process has no listeners: drop those of the apps earlier tests started.
        Field registered = EventBus.class.getDeclaredField("handlers");
        registered.setAccessible(true);
        synchronized (registered.get(null)) {
            ((Map<?, ?>) registered.get(null)).clear();
        }
        String given = System.getProperty("tv.address");
        InetAddress address = given != null ? InetAddress.getByName(given) : TvStandIn.lanAddress();
        TvStandIn tv = new TvStandIn(address, TvStandIn.DEFAULT_PORT).start();
        // The phone is on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return tv;
    }

    /** Starts the TV stand-in and the app, and pairs them; the app has selected the TV on return. */
    public static PairedTv start() throws Exception {
        return pair(startTv());
    }

    /** Starts the app and pairs it with the running TV stand-in. */
    public static PairedTv pair(TvStandIn tv) throws Exception {
        return pair(tv, true);
    }

    /** Starts the app with Wi-Fi on the TV's network: the app finds the TV through JmDNS; pairs them. */
    public static PairedTv found(TvStandIn tv) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone's Wi-Fi reports the TV's address, which puts the app on the TV's network for
        // discovery.
        Shadows.shadowOf(info).setInetAddress(tv.getAddress());
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        return pair(tv, false);
    }

    private static PairedTv pair(TvStandIn tv, boolean byAddress) throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        if (byAddress) {
            // Without this request the app must find the TV on its own, as found() relies on.
            ManualPairingManager.requestSystemInfo("ManualPairing", tv.getAddress().getHostAddress(),
                    String.valueOf(tv.getPort()), true, JsonProtocol.HTTP_JSON, null);
        }
        waitUntil("the PIN dialog", () -> shownDialog() != null && tv.getPin() != null);
        AlertDialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.pin_entry)).setText(tv.getPin());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the TV selected", () -> AppEngine.getInstance().selectedDevice != null);
        launcher.onBackPressed(); // the TV list closes, as the user leaves it
        idle();
        // selectedDevice is read after the wait above, so it is never null here.
        return new PairedTv(tv, launcher, AppEngine.getInstance().selectedDevice);
    }

    /** Leaves the app and stops the TV. */
    public void stop() {
        AppEngine engine = AppEngine.getInstance();
        // Either is null if the app never got this far; then only the app and the TV are stopped.
        if (engine != null && engine.activityManager != null) {
            // as the engine's release does (10 s after the app leaves): the TV's notify loop ends, so it does not
            // reach the next test's TV with this pairing (a 403 there asks that app to pair again)
            engine.activityManager.stop();
            // the engine's release (its message 1000) stops every service still running: their threads end too
            try {
                Field services = AppEngine.class.getDeclaredField("services");
                services.setAccessible(true);
                for (Object service : (Iterable<?>) services.get(engine)) {
                    try {
                        // Only running services are stopped; the catch covers one ending between
                        // the check and the stop.
                        if (((ControlPointService) service).isRunning()) {
                            ((ControlPointService) service).stop();
                        }
                    } catch (NullPointerException endedMeanwhile) {
                        // its thread ended between the check and the stop (the handler is dropped on its way out)
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A changed field name must fail the test rather than leave services running into
                // the next test.
                throw new AssertionError(e);
            }
        }
        // The app goes before the TV, so its services end before the TV they talk to disappears.
        StartApp.stop();
        tv.stop();
    }

    public static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog still showing counts; a dismissed latest dialog yields null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Runs the app's main looper for what is due now, its clock moving on a millisecond a task as on a device:
     * a list scrolling to a row (widgets/VerticalList) posts itself again until its time is up.
     */
    public static void idle() {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            // Without the tick, a task that reposts itself until its time is up would keep the
            // looper busy forever.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** Runs the app's main looper until the condition holds (the TV answers on other threads); 20 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Measured on the wall clock, since idle() moves the app's clock on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            // Gives the TV's threads time to answer between looper runs.
            Thread.sleep(50);
        }
        // A last run, so the work posted with the answer is done before the caller looks.
        idle();
    }
}
