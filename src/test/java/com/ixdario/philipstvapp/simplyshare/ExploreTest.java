package com.ixdario.philipstvapp.simplyshare;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    PairedTv paired;

    @After
    public void tearDown() {
        if (paired != null) paired.stop();
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(app.getFilesDir(), "sdcard");
        dir.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        PhoneMedia.install();
        for (File f : new File[] {PhoneMedia.song(dir, "Blue Song", "The Band", "First Album", 30),
                PhoneMedia.song(dir, "Red Song", "The Band", "First Album", 40)}) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(f.getAbsolutePath()),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        PhoneMedia.image(dir, "Beach", "2015-06-01");
        PhoneMedia.video(dir, "Holiday", 60);
        InetAddress address = InetAddress.getByName(System.getProperty("tv.address", "127.0.0.1"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(address);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        paired = PairedTv.start();
        for (int i = 0; i < 100; i++) {
            PairedTv.idle();
            Thread.sleep(100);
        }
        System.out.println("DEVICES: ");
        for (Object o : AppEngine.getInstance().activityManager.getDevices()) { AppDevice d = (AppDevice) o;
            System.out.println("  " + d.getFriendlyName() + " " + d);
        }
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rows(menu);
        for (String name : new String[] {"robolectric robolectric", "Music", "All tracks"}) {
            int i = find(menu, name);
            System.out.println("CLICK " + name + " at " + i);
            menu.performItemClick(menu.getChildAt(i), i, 0);
            for (int k = 0; k < 20; k++) { PairedTv.idle(); Thread.sleep(100); }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            rows(menu);
            Object main = paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
            System.out.println("MAIN: " + main);
            if (main instanceof ContentBrowserFragment) {
                ContentBrowserFragment cb = (ContentBrowserFragment) main;
                System.out.println("  list vis " + cb.contentList.getVisibility() + " count " + cb.contentList.getCount() + " img " + cb.imageGrid.getVisibility() + " vid " + cb.videoGrid.getVisibility() + " alert " + cb.contentAlert.getText());
                print(cb.getView(), "  ");
            }
        }
        clickContent(0);
    }

    void clickContent(int row) throws Exception {
        ContentBrowserFragment cb = (ContentBrowserFragment) paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
        cb.contentList.performItemClick(cb.contentList.getChildAt(row), row, 0);
        for (int k = 0; k < 30; k++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); }
        Object right = paired.launcher.getSupportFragmentManager().findFragmentById(R.id.right_container);
        System.out.println("RIGHT: " + right);
        if (right != null) print(((android.support.v4.app.Fragment) right).getView(), "  ");
        LocalPlayerFragment lp = (LocalPlayerFragment) right;
        System.out.println("CC children " + lp.contextualControl.getChildCount() + " w " + lp.contextualControl.getWidth() + " h " + lp.contextualControl.getHeight() + " adapter " + lp.contextualControl.getAdapter() + " count " + (lp.contextualControl.getAdapter() != null ? lp.contextualControl.getAdapter().getCount() : -1));
        System.out.println("right container w " + paired.launcher.rightContainer.getWidth() + " expanded " + paired.launcher.rightContainer.isExpanded());
        android.view.View page = lp.listView.getChildAt(0);
        System.out.println("PAGE " + page);
        if (page instanceof AudioPlayerView) {
            java.lang.reflect.Field f = AudioPlayerView.class.getDeclaredField("mediaPlayer"); f.setAccessible(true);
            android.media.MediaPlayer mp = (android.media.MediaPlayer) f.get(page);
            System.out.println("MP " + mp + (mp != null ? " state " + Shadows.shadowOf(mp).getState() + " src " + Shadows.shadowOf(mp).getDataSource() : ""));
        }
    }

    static void print(android.view.View v, String indent) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { }
        System.out.println(indent + v.getClass().getSimpleName() + " #" + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    static int find(ListView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = (TextView) menu.getChildAt(i).findViewById(R.id.header_text);
            if (t != null && name.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    static void rows(ListView menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = (TextView) menu.getChildAt(i).findViewById(R.id.header_text);
            System.out.println("ROW " + i + ": " + (t != null ? t.getText() : menu.getChildAt(i)));
        }
    }
}
