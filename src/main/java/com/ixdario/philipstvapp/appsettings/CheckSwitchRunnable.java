/*
 * Runnable, posted to a switch's message queue, that turns the owning permission listener's switch
 * on.
 */
package com.ixdario.philipstvapp.appsettings;

final class CheckSwitchRunnable implements Runnable {
    final FileSharingPermissionListener owner;

    CheckSwitchRunnable(FileSharingPermissionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.switchView.setChecked(true);
    }
}
