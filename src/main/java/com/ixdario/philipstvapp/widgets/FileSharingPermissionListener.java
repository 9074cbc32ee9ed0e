/*
 * Handles the permission result for file sharing. Any result other than DENIED posts
 * FILE_SHARING_STATUS_CHANGED with the PUBLIC state to the EventBus, then queues a
 * FileSharingSwitchChecker through the switch's post method to turn the switch on.
 */
package com.ixdario.philipstvapp.widgets;

import android.support.annotation.NonNull;

import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.base.PermissionCallback;
import com.ixdario.philipstvapp.base.PermissionResult;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.upnp.service.UPnPCPMSBinder.FileSharingState;

final class FileSharingPermissionListener implements PermissionCallback {
    final Switch toggle;
    final SettingsFileSharing sharing;

    FileSharingPermissionListener(SettingsFileSharing fileSharing,
            Switch tb) {
        super();
        sharing = fileSharing;
        toggle = tb;
    }

    //implementing PermissionCallback
    @Override
    public final void onPermissionResult(@NonNull PermissionResult perm) {
        // Every value other than DENIED counts as granted. A denial does nothing, so the switch
        // keeps its current state.
        if(perm != PermissionResult.DENIED) {
            // Permission granted, change the status
            EventBus.post(EventType.FILE_SHARING_STATUS_CHANGED, FileSharingState.PUBLIC);

            // The checker reads the switch back through this listener's toggle field, so the field
            // must stay set until the runnable runs.
            toggle.post(new FileSharingSwitchChecker(this));
        }
    }
}
