/*
 * Drives the settings screens under Robolectric the way a user would. Each test starts the app
 * through StartApp (or PairedTv for the TV list), taps views by id and types PINs. It then checks
 * Preferences and the texts shown. Each helper that acts on a view ends with PairedTv.idle, so
 * work posted by that action has run before the next check. Several tests stop the app and start
 * it again to show that a setting or the lock survives a restart.
 */
package com.ixdario.philipstvapp.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.host.StartApp;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The app's settings, its lock, About and the TV list, reached from the left panel as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpinnerSelectionShadow.class)
public class AppSettingsTest {

    /**
     * Set only by the TV list test, and leave() uses it to decide which teardown to run.
     */
    private PairedTv paired;

    @After
    public void leave() {
        // A paired start is torn down by PairedTv.stop; any other test started the app through
        // StartApp alone.
        if (paired != null) {
            paired.stop();
        } else {
            StartApp.stop();
        }
    }

    /**
     * Clicks the view with this id in the launcher's layout, then lets the main looper run what
     * the click posted.
     */
    private static void tap(JeevesLauncherActivity launcher, int id) {
        launcher.findViewById(id).performClick();
        PairedTv.idle();
    }

    /** The screen in main. */
    private static View main(JeevesLauncherActivity launcher) {
        return launcher.findViewById(R.id.main_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The left panel's settings button. */
    private static JeevesLauncherActivity startAndOpenSettings() throws Exception {
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        tap(launcher, R.id.left_panel_app_settings);
        // The settings fragment is found by the tag Screen.SETTINGS.name(), which also shows that
        // the settings button opened ApplicationSettings.
        assertTrue(launcher.getSupportFragmentManager().findFragmentByTag(Screen.SETTINGS.name()) instanceof ApplicationSettings);
        return launcher;
    }

    /**
     * Opens a setting's option list through its row and clicks each child whose R.id.language text
     * equals the option. It then goes back to the settings. Languages and video qualities are both
     * matched through R.id.language. Only children already laid out are searched, so the option
     * must be on screen.
     */
    private static void choose(JeevesLauncherActivity launcher, int row, String option) {
        tap(launcher, row);
        ListView options = (ListView) launcher.findViewById(R.id.option_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (option.equals(text(options.getChildAt(i), R.id.language))) {
                options.performItemClick(options.getChildAt(i), i, 0);
            }
        }
        // Back closes the option list and returns to the settings, where onResume shows the value
        // just stored.
        launcher.onBackPressed();
        PairedTv.idle();
    }

    /** Types the digits into the PIN entry of the app lock screen (or dialogue) shown. */
    private static void typePin(View lockScreen, String pin) {
        ((EditText) lockScreen.findViewById(R.id.lock_pin)).setText(pin);
        // Setting the text is the only input, so the idle lets the entry's reaction to it run
        // before the test reads the result.
        PairedTv.idle();
    }

    @Test
    public void settingsChangeLanguageQualityAndFileSharingAndKeepThemAfterRestart() throws Exception {
        // Shared on an earlier run (switching it on starts the phone's media server, the UPnP stack's natives).
        Preferences.putBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS, true);
        JeevesLauncherActivity launcher = startAndOpenSettings();
        // The file sharing row reuses the app lock's "on" string when its stored status is true.
        assertEquals(launcher.getString(R.string.settings_app_lock_on), text(main(launcher), R.id.item_file_sharing_selection_details));
        tap(launcher, R.id.settings_voice_language);
        // Recreated while the language options are open, SettingOption must show the languages
        // again from its SCREEN argument.
        launcher = (JeevesLauncherActivity) StartApp.recreate(); // a configuration change (other than a rotation)
        assertNotNull("the languages still shown", launcher.findViewById(R.id.option_list));
        launcher.onBackPressed();
        PairedTv.idle();
        choose(launcher, R.id.settings_voice_language, "German");
        choose(launcher, R.id.settings_video_quality, "Low");
        // On a phone the row's tap clicks the hidden switch, so this turns sharing off from the
        // "on" state stored above.
        tap(launcher, R.id.settings_file_sharing);
        // German maps to deu-DEU through ApplicationSettings.LANGUAGES.
        assertEquals("deu-DEU", Preferences.getString(SettingKey.STRING_TV_GUIDE_LANGUAGE_CODE));
        assertEquals("German", ((TextView) launcher.findViewById(R.id.voice_search_select_language)).getText().toString());
        // "Low" is stored as position 1, and any other position shows the first quality.
        assertEquals(1, Preferences.getInt(SettingKey.INT_VIDEO_QUALITY_SELECTED_POS));
        assertFalse(Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS));

        StartApp.stop();
        // A fresh start must show the choices made before the stop.
        launcher = startAndOpenSettings();
        assertEquals("German", text(main(launcher), R.id.settings_voice_language_value));
        assertEquals("Low", text(main(launcher), R.id.settings_video_quality_value));
        assertEquals(launcher.getString(R.string.settings_app_lock_off), text(main(launcher), R.id.item_file_sharing_selection_details));
    }

    /** Set with a PIN, the lock asks for it at the next start, refuses a wrong one and opens with the right one. */
    @Test
    public void appLockIsSetLocksTheAppAndItsPinCanBeChanged() throws Exception {
        JeevesLauncherActivity launcher = startAndOpenSettings();
        tap(launcher, R.id.settings_app_lock);
        // Switching the lock on first opens the PIN entry screen; the flag is not set yet.
        tap(launcher, R.id.app_lock_switch);
        assertTrue(launcher.isScreenShown(Screen.APP_LOCK));
        typePin(main(launcher), "1234");
        typePin(main(launcher), "1234"); // confirmed
        assertTrue(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        // The PIN is stored as an int, so "1234" reads back as 1234.
        assertEquals(1234, Preferences.getInt(SettingKey.INT_APP_LOCK_KEY));

        StartApp.stop();
        launcher = (JeevesLauncherActivity) StartApp.start();
        // With the lock set, the start shows a dialogue tagged APPLOCK_LAUNCH_MODE before the app
        // can be used.
        AppLockDialogue lock = (AppLockDialogue) launcher.getSupportFragmentManager().findFragmentByTag(Screen.APPLOCK_LAUNCH_MODE.name());
        assertNotNull("locked at start", lock);
        assertTrue(lock.getDialog().isShowing());
        // A wrong PIN shows the incorrect code message and leaves the dialogue showing.
        typePin(lock.getView(), "4321");
        assertEquals(launcher.getString(R.string.pin_entry_incorrect_code), text(lock.getView(), R.id.task_status));
        assertTrue(lock.getDialog().isShowing());
        typePin(lock.getView(), "1234");
        // The right PIN removes the dialogue fragment.
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag(Screen.APPLOCK_LAUNCH_MODE.name()));

        tap(launcher, R.id.left_panel_app_settings);
        tap(launcher, R.id.settings_app_lock);
        tap(launcher, R.id.app_lock_change_password);
        // Changing the PIN asks for the current one first, then the new one twice.
        typePin(main(launcher), "1234"); // the current PIN
        typePin(main(launcher), "5678");
        typePin(main(launcher), "5678");
        assertEquals(5678, Preferences.getInt(SettingKey.INT_APP_LOCK_KEY));
        assertTrue(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        JeevesLauncherActivity launcher = startAndOpenSettings();
        tap(launcher, R.id.settings_about);
        // The version line is the label string followed by " 1.0".
        assertEquals(launcher.getString(R.string.settings_version_number) + " 1.0", text(main(launcher), R.id.about_app_version));
    }

    @Test
    public void pairedTvListShowsTheTvAndItsState() throws Exception {
        // PairedTv.start gives a launcher already paired with one TV, which the list shows as row
        // 0.
        paired = PairedTv.start();
        tap(paired.launcher, R.id.left_panel_app_settings);
        tap(paired.launcher, R.id.settings_pair_tv);
        ListView tvs = (ListView) paired.launcher.findViewById(R.id.tv_list);
        View row = tvs.getChildAt(0);
        assertEquals("Philips TV stand-in", text(row, R.id.tv_name));
        // The bold bit is masked out of the style, so other style bits do not affect the check.
        assertEquals("selected", Typeface.BOLD, ((TextView) row.findViewById(R.id.tv_name)).getTypeface().getStyle() & Typeface.BOLD);
        assertTrue(row.findViewById(R.id.tv_icon).isSelected());
    }

    // ------------------------------------------------------------------ rules

    /** A mistyped confirmation stores no PIN; switching the lock off needs the PIN. */
    @Test
    public void lockNeedsAConfirmedPinAndThePinToTurnItOff() throws Exception {
        JeevesLauncherActivity launcher = startAndOpenSettings();
        tap(launcher, R.id.settings_app_lock);
        tap(launcher, R.id.app_lock_switch);
        typePin(main(launcher), "1111");
        typePin(main(launcher), "2222");
        // A confirmation that differs shows the incorrect code message, stores no PIN (-1) and
        // leaves the lock off.
        assertEquals(launcher.getString(R.string.pin_entry_incorrect_code), text(main(launcher), R.id.task_status));
        assertFalse(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        assertEquals(-1, Preferences.getInt(SettingKey.INT_APP_LOCK_KEY));
        // Entering the first PIN again after the mismatch is accepted as its confirmation and sets
        // the lock.
        typePin(main(launcher), "1111");
        assertTrue(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));

        tap(launcher, R.id.app_lock_switch); // off
        // A wrong PIN keeps the entry screen shown and the lock on.
        typePin(main(launcher), "0000");
        assertTrue(launcher.isScreenShown(Screen.APP_LOCK));
        assertTrue(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
        typePin(main(launcher), "1111");
        assertFalse(Preferences.getBoolean(SettingKey.BOOL_APP_LOCK));
    }

    /** Without access to the phone's storage, file sharing stays off: the switch asks for it and goes back. */
    @Test
    public void fileSharingNeedsStorageAccess() throws Exception {
        JeevesLauncherActivity launcher = startAndOpenSettings();
        // Robolectric grants no storage permission by default, so tapping the row requests one and
        // the stored status stays false.
        tap(launcher, R.id.settings_file_sharing);
        assertFalse(Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS));
        assertTrue(Shadows.shadowOf(launcher).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    /** The lock at start cannot be left into the app: cancelling it leaves the app. */
    @Test
    public void cancellingTheLockAtStartLeavesTheApp() throws Exception {
        // The lock and its PIN are stored before the start, so the first screen is the lock
        // dialogue.
        Preferences.putInt(SettingKey.INT_APP_LOCK_KEY, 1234);
        Preferences.putBoolean(SettingKey.BOOL_APP_LOCK, true);
        JeevesLauncherActivity launcher = (JeevesLauncherActivity) StartApp.start();
        AppLockDialogue lock = (AppLockDialogue) launcher.getSupportFragmentManager().findFragmentByTag(Screen.APPLOCK_LAUNCH_MODE.name());
        // Cancelling the dialogue must finish the activity rather than reveal the app behind it.
        lock.getDialog().cancel();
        PairedTv.idle();
        assertTrue(launcher.isFinishing());
    }
}
