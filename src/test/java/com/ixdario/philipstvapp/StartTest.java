package com.ixdario.philipstvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdario.philipstvapp.framework.TopBar;
import com.ixdario.philipstvapp.widgets.ThreePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The splash hands over to the launcher, with the extras it was started with, and finishes. */
    @Test
    public void splashHandsOverToLauncher() {
        Intent start = new Intent().putExtra("intent_indentifier", "remote_control_notification");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).create().get();
        ShadowActivity shadow = Shadows.shadowOf(splash);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(JeevesLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("remote_control_notification", next.getStringExtra("intent_indentifier"));
        assertTrue(splash.isFinishing());
    }

    /** The launcher builds its shell: the three panels with the top bar, and marks the remote shortcut. */
    @Test
    public void launcherReachesHome() {
        Intent start = new Intent().putExtra("intent_indentifier", "remote_control_notification");
        JeevesLauncherActivity launcher = Robolectric.buildActivity(JeevesLauncherActivity.class, start)
                .setup().get();
        assertNotNull(launcher.findViewById(R.id.jeeves_layout));
        assertTrue(launcher.threePanel instanceof ThreePanel);
        assertTrue(launcher.topBar instanceof TopBar);
        assertNotNull(launcher.findViewById(R.id.main_container));
        assertTrue(launcher.isRemoteControlIntent);
    }
}
