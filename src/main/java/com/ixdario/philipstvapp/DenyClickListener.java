/*
 * Dialog button handler that refuses a pending GCM request when its button is clicked.
 */
package com.ixdario.philipstvapp;

import android.content.DialogInterface;

import com.ixdario.philipstvapp.gcm.GcmPendingRequest;
import com.ixdario.philipstvapp.request.OperationResult;

final class DenyClickListener implements DialogInterface.OnClickListener {

    final JeevesLauncherActivity activity;

    final GcmPendingRequest callback;

    DenyClickListener(JeevesLauncherActivity jeevesLauncherActivity, GcmPendingRequest gcmPendingRequest) {
        this.activity = jeevesLauncherActivity;
        this.callback = gcmPendingRequest;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is cancelled first, then OP_DENIED is always reported, whichever button index
        // i fired this listener.
        dialogInterface.cancel();
        this.callback.dispatchResult(OperationResult.OP_DENIED);
    }
}
