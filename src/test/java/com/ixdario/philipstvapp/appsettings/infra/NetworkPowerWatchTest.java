package com.ixdario.philipstvapp.appsettings.infra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.JsonService;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Map;

/** AppInfraService's network and power watch (NetworkManager, JeevesPowerManager) with the app paired to the TV. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPowerWatchTest {

    private PairedTv paired;
    private AppDevice tv;

    @Before
    public void pair() throws Exception {
        paired = PairedTv.start();
        tv = paired.device;
        // The app showing the TV's channel proves the notify loop runs before any test pauses it.
        PairedTv.waitUntil("the TV's channel", this::followsTheTv);
    }

    @After
    public void leave() {
        paired.stop();
    }

    /** The app shows the channel the TV is on (the notify loop answered). */
    private boolean followsTheTv() {
        // credentials stays null until the TV has answered. The TV's int ccid is compared as text
        // with getCcid().
        return tv.settings.credentials != null
                && String.valueOf(paired.tv.getCurrentCcid()).equals(tv.settings.credentials.getCcid());
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues the broadcast; idle() delivers it before this method returns.
        PairedTv.idle();
    }

    /** The phone's Wi-Fi connects or drops, as the system tells it. */
    private static void wifi(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network and the broadcast's extra report the same state, null when dropped,
        // so the watch sees one state whichever it reads.
        Shadows.shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
                .putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
    }

    /** The app's clock moves on (the engine's delayed messages run on it). */
    private static void later(int seconds) throws InterruptedException {
        // idleFor moves the looper's clock on and runs the delayed messages that fall due. The
        // sleep gives other threads time to act on them.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(500);
    }

    /** The TV's notify loop (NotifyThread2, named after the TV's address) waits in its run loop while paused. */
    private boolean notifyLoopWaits() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The loop's thread is named "notifyThread_" plus the TV's active IP.
            if (thread.getKey().getName().equals("notifyThread_" + tv.getActiveIp())
                    && thread.getKey().getState() == Thread.State.WAITING) {
                for (StackTraceElement frame : thread.getValue()) {
                    // Skips the Object frames of wait() to reach the first caller. Only a wait
                    // made directly in run counts as paused.
                    if (!frame.getClassName().equals(Object.class.getName())) {
                        return frame.getMethodName().equals("run");
                    }
                }
            }
        }
        return false;
    }

    /** The TV changes channel with its own remote; a few seconds later the app shows it or not. */
    private boolean followsAChange() throws InterruptedException {
        paired.tv.pressKey("ChannelStepUp");
        // Three seconds for the notify loop to report the change. false means the app did not
        // follow it.
        Thread.sleep(3000);
        PairedTv.idle();
        return followsTheTv();
    }

    @Test
    public void wifiLossAndScreenOffPauseTheTvConnectionAndItComesBack() throws Exception {
        wifi(false);
        PairedTv.waitUntil("the TV requests stopped", () -> !JsonService.started);
        wifi(true);
        PairedTv.waitUntil("the TV requests back", () -> JsonService.started);

        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // the engine hears it on its own thread and pauses its services 5 s later by the app's clock
        PairedTv.waitUntil("the TV's notify loop paused", () -> {
            // Each poll moves the clock on 1 s, so the 5 s pause comes due after about five polls.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return notifyLoopWaits();
        });
        assertFalse("not followed while the screen is off", followsAChange());
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        PairedTv.waitUntil("the TV followed again", this::followsTheTv);
    }

    /** The screen back on before the pause is due: nothing pauses. */
    @Test
    public void screenOnSoonAfterOffKeepsTheConnection() throws Exception {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Six seconds passes the 5 s pause delay. Had screen-on not cancelled the pause, it would
        // have run by now.
        later(6);
        int before = paired.tv.getCurrentCcid();
        assertTrue(followsAChange());
        // Proves the key press did change the TV, so what the app followed is a new channel.
        assertNotEquals(before, paired.tv.getCurrentCcid());
    }
}
