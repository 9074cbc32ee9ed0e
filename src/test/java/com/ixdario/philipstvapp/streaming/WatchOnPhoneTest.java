package com.ixdario.philipstvapp.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdario.philipstvapp.ChannelSource;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.recordings.RecordingJobsTest;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.ServiceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.tv.TvStandIn;

/**
 * Watching the TV on the phone (take-away TV): the TV's media server ("Philips TV Server"), found by the UPnP stack,
 * gives the stream of the channel, which the phone's player reads from the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchOnPhoneTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        // the phone's Wi-Fi on the TV's network (the UPnP stack searches there), room in its data folder
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName(
                System.getProperty("tv.address", TvStandIn.lanAddress().getHostAddress())));
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        AppEngine engine = AppEngine.getInstance();
        paired.stop();
        engine.simplyShareManager.stop();
    }

    /** Watch TV, Channels, a channel (the TV's player opens), its "watch here": the phone plays the channel. */
    @Test
    public void aChannelIsWatchedOnThePhone() throws Exception {
        // The channel and recording streams come from this capability, so wait for it before
        // opening any screen.
        ChannelScreens.runUntil("the TV's media server found", () -> paired.device.hasCapability(ServiceType.TAKE_AWAY_DISPLAY));
        ChannelScreens.openMenuEntry(paired, R.string.menu_watch, R.string.menu_channels);
        ChannelScreens.runUntil("the channels", () -> ChannelScreens.cells(
                (GridView) paired.launcher.findViewById(R.id.channel_grid)).size() == 5);
        ChannelScreens.tap((GridView) paired.launcher.findViewById(R.id.channel_grid), "2");
        // Tapping the cell "2" must tune the TV to ccid 502, the path the stream is later checked
        // on.
        ChannelScreens.runUntil("the TV on channel 2", () -> paired.tv.getCurrentCcid() == 502);
        ChannelScreens.runUntil("the TV's player", () -> paired.launcher.findViewById(R.id.pull_view) != null);
        paired.launcher.findViewById(R.id.pull_view).performClick();
        // The player fragment is tagged with the ChannelSource name: LOCAL_CHANNELS here and
        // LOCAL_RECORDINGS for a recording.
        ChannelScreens.runUntil("the phone's player", () -> paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.LOCAL_CHANNELS.name()) != null);
        TadLocalPlayerFragment player = (TadLocalPlayerFragment) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.LOCAL_CHANNELS.name());
        ChannelScreens.runUntil("the channel streamed", () -> paired.tv.recordings.streamed().getOrDefault("channel/502", 0L) > 1000);
        ChannelScreens.runUntil("the channel playing", () -> player.scrollView.playbackController.isPlayerActive());
        assertTrue(player.scrollView.playbackController.getPlayableURL().contains("/tad/channel/502"));
        // Exactly one path was streamed, so the phone opened no second stream on the way.
        assertEquals(1, paired.tv.recordings.streamed().size());
        // back until the app finishes: the player plays on beside the screens; Android then pauses and stops the
        // finishing app (Robolectric leaves that to the test), and the player lets go of the TV's stream
        while (!paired.launcher.isFinishing()) {
            paired.launcher.onBackPressed();
            PairedTv.idle();
        }
        // The player is still active after every screen has been backed out.
        assertTrue(player.scrollView.playbackController.isPlayerActive());
        StartApp.stop();
        // An array, so the lambda below can update both values.
        long[] last = {0, 0}; // what the TV had sent, and since when
        PairedTv.waitUntil("the TV's stream ended", () -> {
            // Plain get is enough here: the entry exists since the wait above.
            long sent = paired.tv.recordings.streamed().get("channel/502");
            if (sent != last[0]) {
                last[0] = sent;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
    }

    /** Watch TV, Recordings, a saved recording's details, Play: the phone plays the recording from the TV. */
    @Test
    public void aRecordingIsPlayedOnThePhone() throws Exception {
        ChannelScreens.runUntil("the TV's media server found", () -> paired.device.hasCapability(ServiceType.TAKE_AWAY_DISPLAY));
        ChannelScreens.openMenuEntry(paired, R.string.menu_watch, R.string.recordings_header);
        ChannelScreens.runUntil("the TV's recordings", () -> ChannelScreens.view(paired, R.id.record_grid) != null
                && RecordingJobsTest.texts(ChannelScreens.view(paired, R.id.record_grid)).contains("News 24 at eight"));
        View row = RecordingJobsTest.rowOf(ChannelScreens.view(paired, R.id.record_grid), "News 24 at eight", R.id.grid_two_tile);
        // A row holds two tiles, and the recording may sit in either one, so click the tile whose
        // texts hold the title.
        boolean first = RecordingJobsTest.texts(row.findViewById(R.id.grid_one)).contains("News 24 at eight");
        row.findViewById(first ? R.id.grid_one_tile : R.id.grid_two_tile).performClick();
        ChannelScreens.runUntil("the recording's details", () -> paired.launcher.findViewById(R.id.wa_record) != null);
        TextView play = (TextView) paired.launcher.findViewById(R.id.wa_record);
        assertEquals(paired.launcher.getString(R.string.watch_action_play), play.getText().toString());
        play.performClick();
        ChannelScreens.runUntil("the phone's player", () -> paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.LOCAL_RECORDINGS.name()) != null);
        TadLocalPlayerFragment player = (TadLocalPlayerFragment) paired.launcher.getSupportFragmentManager()
                .findFragmentByTag(ChannelSource.LOCAL_RECORDINGS.name());
        assertTrue(player.recordingMode);
        ChannelScreens.runUntil("the recording streamed", () -> paired.tv.recordings.streamed().getOrDefault("recording/2", 0L) > 1000);
        ChannelScreens.runUntil("the recording playing", () -> player.scrollView.playbackController.isPlayerActive());
        assertEquals("News 24 at eight", player.scrollView.getPlayingItem().getTitle());
        assertEquals(1, paired.tv.recordings.streamed().size());
        // the player shows how far the TV streamed it (TADGetPlaybackPosition); its seek bar moves the TV's stream
        ChannelScreens.runUntil("the position", () -> player.progressBar.getMax() == 1800);
        assertTrue(player.progressBar.getProgress() > 0 && player.progressBar.getProgress() <= 10);
        PvrProgressbar bar = player.progressBar;
        long now = SystemClock.uptimeMillis();
        // A press and release at the bar's last pixel seeks to the end. The TV then marks the
        // recording as viewed.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));
        ChannelScreens.runUntil("the recording seen to its end", () -> paired.tv.recordings.list().stream()
                .anyMatch(rec -> rec.contains("at eight recording_viewed")));
    }
}
