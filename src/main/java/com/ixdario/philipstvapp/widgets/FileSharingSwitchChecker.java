/*
 * Runnable queued after file sharing permission is granted; when run, it turns on the switch held
 * by its FileSharingPermissionListener.
 */
package com.ixdario.philipstvapp.widgets;

final class FileSharingSwitchChecker implements Runnable {
    final FileSharingPermissionListener owner;

    FileSharingSwitchChecker(FileSharingPermissionListener listener) {
        owner = listener;
    }

    @Override
    public final void run() {
        owner.toggle.setChecked(true);
    }
}
