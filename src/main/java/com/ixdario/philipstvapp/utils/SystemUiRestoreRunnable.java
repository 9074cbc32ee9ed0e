/*
 * Delayed task that applies AppUtils' hide flags to the listener's view again, but only if
 * AppUtils still says that view should hide the system UI.
 */
package com.ixdario.philipstvapp.utils;

final class SystemUiRestoreRunnable implements Runnable {
    final SystemUiVisibilityListener owner;

    SystemUiRestoreRunnable(SystemUiVisibilityListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (AppUtils.shouldHideSystemUi(this.owner.view)) {
            int hideFlags = AppUtils.getSystemUiHideFlags(this.owner.view);
            this.owner.view.setSystemUiVisibility(hideFlags);
        }
    }
}
