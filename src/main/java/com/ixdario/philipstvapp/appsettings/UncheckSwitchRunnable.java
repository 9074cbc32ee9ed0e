package com.ixdario.philipstvapp.appsettings;

import com.opensource.widgets.Switch;

/* package */ final class UncheckSwitchRunnable implements Runnable {

    final Switch switchView;
    final FileSharing sharing;

    UncheckSwitchRunnable(final FileSharing fileSharing, final Switch view) {
        super();
        this.sharing = fileSharing;
        switchView = view;
    }

    @Override
    public final void run() {
        switchView.setChecked(false);
    }
}
