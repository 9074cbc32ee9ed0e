package com.ixdario.philipstvapp.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.host.PairedTv;
import com.ixdario.philipstvapp.host.StartedServices;
import com.ixdario.philipstvapp.remotecontrol.RemoteControlFragment;
import com.ixdario.philipstvapp.services.RemoteControlService;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.TvStandIn;

/** The remote's power key: the Standby key puts the TV in standby, the wake-up (Wake-on-LAN) powers it on. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    private PairedTv paired;

    @After
    public void stop() {
        StartedServices.stop();
        paired.stop();
    }

    /**
     * Depth-first search for the image button labelled with the power text. Gives null if none is
     * found.
     */
    private View findPowerKey(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.image_button && paired.launcher.getString(R.string.control_power)
                    .equals(((TextView) child.findViewById(R.id.button_id)).getText().toString())) {
                return child;
            }
            View found = child instanceof ViewGroup ? findPowerKey((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void powerKeyPutsTheTvInStandbyAndWakesItUp() throws Exception {
        paired = PairedTv.start();
        // wake-up packets go to the TV's network; here that is this machine, where the TV stand-in listens
        Preferences.putString(SettingKey.WAKE_ON_LAN_ADDRESS, paired.tv.getAddress().getHostAddress());
        // Wake-on-LAN packets carry the MAC the app stored, so it has to match the TV's before the
        // test goes on.
        PairedTv.waitUntil("the TV's MAC", () -> paired.tv.remote().macText().equals(paired.device.dbDevice.mac));
        paired.launcher.findViewById(R.id.left_panel_app_remote).performClick();
        PairedTv.waitUntil("the remote screen", () -> paired.launcher.getSupportFragmentManager()
                .findFragmentById(R.id.main_container) instanceof RemoteControlFragment);
        View power = findPowerKey((ViewGroup) paired.launcher.findViewById(R.id.remote_control_pages));

        power.performClick();
        // The key reaches the TV only when the started key service runs.
        StartedServices.run(RemoteControlService.class);
        PairedTv.waitUntil("standby", () -> "Standby".equals(paired.tv.getPowerState()));
        // A key sent while the TV is still switching has no effect, so let the standby finish
        // first.
        Thread.sleep(TvStandIn.POWER_SWITCH_MILLIS); // the TV settles in standby

        // Count before the press, so only packets sent for this press are compared.
        int wakeUps = paired.tv.remote().getWakeUps();
        power.performClick();
        // the Standby key waits in the key service: only the wake-up packets can have powered the TV on
        PairedTv.waitUntil("the TV woken", () -> "On".equals(paired.tv.getPowerState()));
        assertTrue(paired.tv.remote().getWakeUps() > wakeUps);
        StartedServices.run(RemoteControlService.class);
        // Two keys in all: the first Standby and the one held until now.
        PairedTv.waitUntil("the second Standby key", () -> paired.tv.getLastKeys().size() == 2);
        assertEquals("On", paired.tv.getPowerState()); // still switching on: the key does nothing
    }
}
