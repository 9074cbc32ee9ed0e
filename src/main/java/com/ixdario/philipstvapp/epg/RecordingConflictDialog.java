/*
 * Shows the recording-conflict dialog for the device selected in the app engine. First it stores
 * the conflict in the engine's RecordingScheduler.callback field, then it asks
 * DeviceFunctionFactory for a device-specific dialog. A dialog that is not yet added is shown
 * under a fixed tag. One that is added and visible is dismissed and its fragment is removed by
 * that same tag.
 */
package com.ixdario.philipstvapp.epg;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.recordings.ManualRecordingFragment;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;

public final class RecordingConflictDialog {

	public static void showConflictDialog(BaseFragmentActivity activity, ConflictInfo conflictInfo) {
		final AppDevice device = BaseFragmentActivity.getDeviceManagerFromEngine();
		// With no selected device, nothing is shown and the scheduler's stored conflict is left
		// unchanged.
		if (device == null) {
			return;
		}
		
		BaseFragmentActivity.getAppEngine().recordingScheduler.callback = conflictInfo;
        BaseDialogFragment alertDialog = DeviceFunctionFactory.createRecordingConflictsDialog(device);

        FragmentManager fragMan = activity.getSupportFragmentManager();

        if (alertDialog != null) {
            try {
                if (!alertDialog.isAdded()) {
                    alertDialog.show(fragMan, "recordings_conflict_dialog");

                } else {
                    // A dialog that is added but hidden is left as it is.
                    if (!alertDialog.isHidden()) {
                        alertDialog.dismiss();
                        removeConflictDialog(activity, "recordings_conflict_dialog");
                    }
                }

            } catch (Exception e) {
                // Any exception from show, dismiss or the removal falls back to dismissing the
                // dialog and removing its fragment by tag.
                alertDialog.dismiss();
                removeConflictDialog(activity, "recordings_conflict_dialog");
            }
        }
	}

    private static void removeConflictDialog(BaseFragmentActivity activity, String tag){

        FragmentManager fragMan = activity.getSupportFragmentManager();

        // The fragment is found under the tag the dialog was shown with and cast to
        // ManualRecordingFragment, so a fragment of another type under that tag makes the cast
        // throw.
        ManualRecordingFragment frag = (ManualRecordingFragment)fragMan.findFragmentByTag(tag);
        
        if(frag != null){
        	FragmentTransaction ft = fragMan.beginTransaction();
    		ft.remove(frag);
    		ft.commit();
    		// executePendingTransactions applies the removal immediately, so it is done before
    		// this method returns.
    		fragMan.executePendingTransactions();
        }
        
    }

}
