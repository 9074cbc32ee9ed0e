/*
 * Runnable that turns the held switch off when run, the counterpart of FileSharingSwitchChecker
 * turning it on.
 */
package com.ixdario.philipstvapp.widgets;

import com.opensource.widgets.Switch;

final class SwitchUncheckRunnable implements Runnable {
    final Switch toggle;
    final SettingsFileSharing sharing;

    SwitchUncheckRunnable(SettingsFileSharing fileSharing,
            Switch tb) {
        super();
        sharing = fileSharing;
        toggle = tb;
    }

    @Override
    public final void run() {
        toggle.setChecked(false);
    }
}
