/*
 * Runnable that unchecks the switch it was built with; it is the counterpart of
 * CheckSwitchRunnable, which checks the file sharing switch.
 */
package com.ixdario.philipstvapp.appsettings;

import com.ixdario.philipstvapp.widgets.SettingsFileSharing;
import com.opensource.widgets.Switch;

/* package */ final class UncheckSwitchRunnable implements Runnable {

    final Switch switchView;
    final SettingsFileSharing sharing;

    UncheckSwitchRunnable(final SettingsFileSharing fileSharing, final Switch view) {
        super();
        this.sharing = fileSharing;
        switchView = view;
    }

    @Override
    public final void run() {
        switchView.setChecked(false);
    }
}
