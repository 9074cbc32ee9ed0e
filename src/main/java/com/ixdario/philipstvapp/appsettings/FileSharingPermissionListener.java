/*
 * Permission callback for file sharing: when the result is not DENIED and the file sharing screen
 * still has a listener, it posts public sharing on the event bus and checks the switch.
 */
package com.ixdario.philipstvapp.appsettings;

import android.support.annotation.NonNull;

import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.base.PermissionCallback;
import com.ixdario.philipstvapp.base.PermissionResult;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.service.UPnPCPMSBinder$FileSharingState;

final class FileSharingPermissionListener implements PermissionCallback {

    final Switch switchView;
    final FileSharing sharing;

    FileSharingPermissionListener(final FileSharing fileSharing, final Switch view) {
        super();
        this.sharing = fileSharing;
        switchView = view;
    }

    @Override
    public final void onPermissionResult(@NonNull final PermissionResult result) {
        // Any result other than DENIED counts as granted; with a null listener nothing is posted
        // and the switch stays as it is.
        if (sharing.listener != null && result != PermissionResult.DENIED) {
            final String str = FileSharing.TAG;
            EventBus.post(EventType.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder$FileSharingState.PUBLIC);
            // setChecked runs later through the switch's message queue rather than inside this
            // callback.
            switchView.post(new CheckSwitchRunnable(this));
        }
    }
}
