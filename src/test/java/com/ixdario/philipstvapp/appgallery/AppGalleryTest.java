/*
 * Checks the app gallery against the TV's list of apps. The Apps menu entry must show them sorted
 * by label, and tapping Weather must make the TV launch it exactly once. Wi-Fi state broadcasts
 * then switch the gallery to its Wi-Fi lost error and back. labels() rebuilds the shown labels
 * from the grid's adapter, so the checks cover every item, not only the rows on screen. Each test
 * pairs a new app and TV in start and stops them in stop.
 */
package com.ixdario.philipstvapp.appgallery;

import static com.ixdario.philipstvapp.channels.ChannelScreens.menuTexts;
import static com.ixdario.philipstvapp.channels.ChannelScreens.runUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.channels.ChannelScreens;
import com.ixdario.philipstvapp.host.PairedTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.tv.Json;
import standin.tv.TvApps;

@RunWith(RobolectricTestRunner.class)
public class AppGalleryTest {

    private PairedTv paired;

    @Before
    public void start() throws Exception {
        paired = PairedTv.start();
    }

    @After
    public void stop() {
        paired.stop();
    }

    /** The home menu's Apps lists the TV's apps; one tapped is launched on the TV. */
    @Test
    public void listsAndLaunchesTheTvsApps() throws Exception {
        ListView menu = (ListView) paired.launcher.findViewById(R.id.left_panel_app_menu);
        String apps = paired.launcher.getString(R.string.menu_apps);
        // The menu fills in once the TV has answered, so the test waits for the entry before
        // looking up its row.
        runUntil("Apps in the home menu", () -> menuTexts(menu).contains(apps));
        int row = menuTexts(menu).indexOf(apps);
        menu.performItemClick(menu.getChildAt(row), row, 0);
        List<String> tvApps = TvApps.labels("app");
        // The expected list is sorted so it matches the gallery's order by name; equals also needs
        // the same count.
        Collections.sort(tvApps);
        runUntil("the TV's apps, by name", () -> labels().equals(tvApps));

        GridView grid = (GridView) ChannelScreens.view(paired, R.id.app_gallery_gridview);
        int weather = labels().indexOf("Weather");
        // getView with a null convert view builds the item's view fresh, so the click works even
        // if that item is not among the grid's visible children.
        grid.performItemClick(grid.getAdapter().getView(weather, null, grid), weather, 0);
        TvApps tv = TvApps.of(paired.tv);
        runUntil("the app on the TV", () -> "org.droidtv.weather".equals(tv.getCurrentApp()));
        // Exactly one launch was recorded, so tapping the item launched Weather once.
        assertEquals(1, tv.getLaunched().size());
        assertEquals("org.droidtv.weather.MainActivity", Json.str(tv.getLaunched().get(0), "component", "className"));

        // Wi-Fi lost: the gallery says so; Wi-Fi back: the apps show again
        wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        // Connected is sent first, so this disconnected broadcast arrives as a change from a
        // connected state.
        wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        View error = ChannelScreens.view(paired, R.id.errorLayout);
        runUntil("Wi-Fi lost shown", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(paired.launcher.getString(R.string.wifi_lost),
                ((TextView) error.findViewById(R.id.errorText)).getText().toString());
        wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        // Recovery needs both: the error hidden (GONE, not just invisible) and the grid shown
        // again.
        runUntil("the apps again", () -> error.getVisibility() == View.GONE && grid.getVisibility() == View.VISIBLE);
    }

    /** The system's word that Wi-Fi's state changed. */
    private void wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) throws InterruptedException {
        // A Wi-Fi NetworkInfo with subtype 0 and marked available, in the given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        paired.launcher.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Idling lets the app's receivers handle the broadcast before the caller checks the
        // screen.
        PairedTv.idle();
    }

    /** The labels the gallery shows. */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        Fragment main = paired.launcher.getSupportFragmentManager().findFragmentById(R.id.main_container);
        GridView grid = (GridView) ChannelScreens.view(paired, R.id.app_gallery_gridview);
        // The loop only runs while the gallery is the main screen and its grid exists, so on any
        // other screen the result is empty and runUntil keeps waiting.
        for (int i = 0; main instanceof AppGalleryView && grid != null && i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_gallery_grid_text)).getText().toString());
        }
        return labels;
    }
}
