/*
 * Start-up and navigation checks under Robolectric. They cover the splash forwarding to the
 * launcher, the launcher reaching its home menu with the engine running, and back navigation from
 * a menu screen and from a left-panel sub menu. Later tests get the launcher from StartApp.start,
 * and StartApp.stop runs after every test.
 */
package com.ixdario.philipstvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.framework.LeftPanel;
import com.ixdario.philipstvapp.framework.MainMenuItem;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.ContentBrowserFragment;
import com.ixdario.philipstvapp.watchlater.WatchLaterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void leave() {
        // This also runs after the splash test, which never calls StartApp.start.
        StartApp.stop();
    }

    /** The splash hands over to the launcher, with the extras it was started with, and finishes. */
    @Test
    public void splashHandsOverToLauncher() {
        // The extra is checked again on the intent the splash starts, so the splash must pass on
        // the extras it received.
        Intent start = new Intent().putExtra("intent_indentifier", "remote_control_notification");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).create().get();
        ShadowActivity shadow = Shadows.shadowOf(splash);
        // Robolectric records the intent given to startActivity instead of launching it; this
        // reads that intent back.
        Intent next = shadow.getNextStartedActivity();
        assertEquals(JeevesLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("remote_control_notification", next.getStringExtra("intent_indentifier"));
        assertTrue(splash.isFinishing());
    }

    /** From the launcher entry the app reaches its home: the engine bound and the menu listed in the left panel. */
    @Test
    public void startReachesHomeMenu() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        assertNotNull(AppEngine.getInstance());
        // The engine must have all services started by the time start returns.
        assertTrue(AppEngine.getInstance().allServicesStarted);
        ListView menu = (ListView) launcher.findViewById(R.id.left_panel_app_menu);
        assertTrue(menu.getAdapter().getCount() > 0);
        // getChildAt(0) needs the list to have laid out its rows by the time start returns.
        TextView first = (TextView) menu.getChildAt(0).findViewById(R.id.header_text);
        assertEquals(launcher.getString(R.string.menu_content_browser), first.getText().toString());
    }

    /** A menu choice puts its screen in main; back returns to the home menu. */
    @Test
    public void menuChoiceOpensItsScreenAndBackReturnsHome() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        launcher.showMenuItem(MainMenuItem.WATCH_LATER);
        // Idling the main looper runs pending main-thread work, such as the fragment transaction,
        // before the container is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WatchLaterFragment);
        launcher.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // An empty main container with the left panel open is what home looks like.
        assertNull(launcher.getSupportFragmentManager().findFragmentById(R.id.main_container));
        assertTrue(launcher.threePanel.isLeftPanelOpen());
    }

    /** Back from a sub menu of the left panel (Content browser's) goes up to the home menu, not out of the app. */
    @Test
    public void backFromSubMenuReturnsHomeMenu() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        ListView menu = (ListView) launcher.findViewById(R.id.left_panel_app_menu);
        LeftPanel leftPanel = (LeftPanel) launcher.getSupportFragmentManager().findFragmentById(R.id.left_frame);
        menu.performItemClick(menu.getChildAt(0), 0, 0); // "Content browser"
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ContentBrowserFragment);
        // A non-null parent means the sub menu view is attached in the left panel; further down, a
        // null parent means it was taken out.
        assertNotNull("the left panel shows the sub menu", leftPanel.menu.getParent());

        launcher.onBackPressed(); // main empties, the left panel opens on the sub menu
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(leftPanel.menu.getParent());
        launcher.onBackPressed(); // up one level
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull("the home menu", leftPanel.menu.getParent());
        // The row is built through the adapter's getView rather than getChildAt, so the check
        // reads the adapter's data even if the list has not laid out again.
        TextView first = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.header_text);
        assertEquals(launcher.getString(R.string.menu_content_browser), first.getText().toString());
        assertNull(launcher.getSupportFragmentManager().findFragmentById(R.id.main_container));
        // Two backs from the sub menu must leave the activity running.
        assertFalse("the app stays", launcher.isFinishing());
    }
}
