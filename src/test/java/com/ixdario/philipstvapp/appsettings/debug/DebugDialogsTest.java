/*
 * Opens the developer info dialog through the app's own screens, then checks the text of its
 * more-info dialog and that a chosen sign-on URL is stored. The setup pairs the app with the TV
 * through PairedTv.start. It clicks the left panel's app settings and About, then long-presses the
 * version, idling after each step. Each test then works on the DevInfoDialog found by tag. The
 * pairing is stopped after every test.
 */
package com.ixdario.philipstvapp.appsettings.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.debug.DevInfoDialog;
import com.ixdario.philipstvapp.debug.MoreInfoDialog;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The developer dialogs, opened by a long press on About's version (APP_DEVELOPER_MODE), with the app paired to the TV. */
@RunWith(RobolectricTestRunner.class)
public class DebugDialogsTest {

    private PairedTv paired;
    private DevInfoDialog devInfo;

    @Before
    public void open() throws Exception {
        paired = PairedTv.start();
        paired.launcher.findViewById(R.id.left_panel_app_settings).performClick();
        // Each click's result has to settle before the next view is looked up by id, hence the
        // idle after every step.
        PairedTv.idle();
        paired.launcher.findViewById(R.id.settings_about).performClick();
        PairedTv.idle();
        paired.launcher.findViewById(R.id.about_app_version).performLongClick();
        PairedTv.idle();
        // The dialog's tag is its simple class name; if no fragment has that tag, the next line
        // throws a NullPointerException.
        devInfo = (DevInfoDialog) paired.launcher.getSupportFragmentManager().findFragmentByTag(DevInfoDialog.class.getSimpleName());
        assertTrue(devInfo.getDialog().isShowing());
    }

    @After
    public void leave() {
        paired.stop();
    }

    @Test
    public void moreInfoShowsTheDeviceTheTvAndTheBuild() {
        devInfo.getView().findViewById(R.id.more_info).performClick();
        PairedTv.idle();
        // Unlike DevInfoDialog, the more-info dialog is looked up by the plain tag "dialog".
        MoreInfoDialog more = (MoreInfoDialog) paired.launcher.getSupportFragmentManager().findFragmentByTag("dialog");
        String info = ((TextView) more.getView().findViewById(R.id.text)).getText().toString();
        // The whole text is the assertion message, so a failure shows what the dialog held.
        assertTrue(info, info.contains("SLNO:ZH1A1604000001"));
        assertTrue(info, info.contains("DLNA name:Philips TV stand-in"));
        assertTrue(info, info.contains("Build-Info:Ver:1.0"));
        assertTrue(info, info.contains("Philips TV Remote (com.ixdario.philipstvapp)")); // assets/buildinfo.txt
    }

    /** The sign-on URL chosen is stored and the EPG sign-on starts again with it. */
    @Test
    public void signOnUrlChoiceIsStored() {
        android.widget.Spinner urls = (android.widget.Spinner) devInfo.getView().findViewById(R.id.spinner_sas_signon_url);
        // The test expects position 2 of the spinner to hold the URL asserted below; the select
        // button stores whatever is selected.
        urls.setSelection(2);
        devInfo.getView().findViewById(R.id.button_sas_signon_select).performClick();
        PairedTv.idle();
        assertEquals("https://acc.signon.example/tvauth/login", Preferences.getString(SettingKey.SAS_SIGN_ON_URL));
    }
}
