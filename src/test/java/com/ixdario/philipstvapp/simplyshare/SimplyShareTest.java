package com.ixdario.philipstvapp.simplyshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.TvRenderer;

/**
 * SimplyShare from the app's start, with a few songs, an image and a video on the phone (PhoneMedia) and the TV
 * stand-in's renderer on the network: the content browser of the home menu lists the phone's server and finds
 * the TV's renderer, browses the scanned media, plays on the phone or on the TV, keeps playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class SimplyShareTest {

    private PairedTv paired;
    private File blue;
    private File red;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        Application app = RuntimeEnvironment.getApplication();
        // the phone: storage it may read, room in its data folder, Wi-Fi on this machine's address
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName(System.getProperty("tv.address", "127.0.0.1")));
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        File dir = new File(app.getFilesDir(), "Music");
        dir.mkdirs();
        PhoneMedia.install();
        blue = PhoneMedia.song(dir, "Blue Song", "The Band", "First Album", 30);
        red = PhoneMedia.song(dir, "Red Song", "The Band", "First Album", 40);
        PhoneMedia.image(dir, "Beach", "2015-06-01");
        PhoneMedia.video(dir, "Holiday", 60);
        for (File song : new File[] {blue, red}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        paired = PairedTv.start();
    }

    @After
    public void tearDown() {
        paired.stop();
    }

    // ------------------------------------------------------------------ the user's moves

    /** Lets the app run for that long (its clock too: players and animations move on). */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            run(100);
        }
    }

    private ListView menu() {
        return (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
    }

    /** The names the left panel lists. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView menu = menu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.header_text);
            names.add(name != null ? name.getText().toString() : "");
        }
        return names;
    }

    /** Taps the row of the left panel with that name, once it is listed. */
    private void choose(String name) throws InterruptedException {
        waitUntil(name + " in the menu", () -> rows().contains(name));
        int row = rows().indexOf(name);
        menu().performItemClick(menu().getChildAt(row), row, 0);
        run(500);
    }

    private ContentBrowserFragment browser() {
        return (ContentBrowserFragment) paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The texts of a list or grid of the content browser, by the id of the view holding each item's name. */
    private static List<String> texts(AbsListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The phone's server is named after the phone. */
    private static String phoneName() {
        return AppUtils.getDeviceName();
    }

    /** The left panel's header, tapped until the menu lists that name. */
    private void backTo(String name) throws InterruptedException {
        for (int i = 0; i < 5 && !rows().contains(name); i++) {
            paired.launcher.findViewById(R.id.overlay_header_container).performClick();
            run(500);
        }
    }

    // ------------------------------------------------------------------ jobs

    /** The home menu's Content browser lists the phone's media server; the TV's renderer joins the TV. */
    @Test
    public void serversAndRenderersAreListed() throws Exception {
        choose(paired.launcher.getString(R.string.menu_content_browser));
        assertTrue(browser() instanceof ContentBrowserFragment);
        waitUntil("the phone's server", () -> rows().size() == 2);
        assertEquals(List.of(phoneName(), paired.launcher.getString(R.string.cop_playlists)), rows());
        TvRenderer renderer = TvRenderer.of(paired.tv);
        waitUntil("the TV's renderer", () -> renderer.udn.equals(paired.device.getDmrUdn()));
        List<?> renderers = AppEngine.getInstance().activityManager.getDevicesWithCapability(ServiceType.PLAYBACK_CONTROLLER);
        assertEquals(List.of(paired.device), renderers);
    }

    /** The server's folders lead to the scanned songs, the image and the video. */
    @Test
    public void browsingWalksFoldersAndListsMedia() throws Exception {
        choose(paired.launcher.getString(R.string.menu_content_browser));
        choose(phoneName());
        assertEquals(List.of("Music", "Pictures", "Videos", "Folders"), rows());
        choose("Music");
        choose("Albums");
        choose("First Album");
        waitUntil("the album's songs", () -> browser().contentList.getChildCount() == 2);
        assertEquals(List.of("Blue Song", "Red Song"), texts(browser().contentList, R.id.menu_item_header_text));
        backTo("Pictures");
        choose("Pictures");
        choose("All pictures");
        waitUntil("the image", () -> browser().imageGrid.getVisibility() == View.VISIBLE
                && browser().imageGrid.getCount() == 1);
        backTo("Videos");
        choose("Videos");
        choose("All videos");
        waitUntil("the video", () -> browser().videoGrid.getChildCount() == 1);
        assertEquals(List.of("Holiday"), texts(browser().videoGrid, R.id.video_name));
    }
}
