/*
 * Settings row for file sharing. On attach it reads the stored preference, sets the switch and
 * registers itself as the switch's listener. On phones it hides the switch and shows an on/off
 * text instead. Toggling posts FILE_SHARING_STATUS_CHANGED with PUBLIC, LOCAL or OFF, depending on
 * the new value and on storage access, and stores the checked value. Nothing happens unless the
 * context is a PermissionHelperFragmentActivity.
 */
package com.ixdario.philipstvapp.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opensource.widgets.OnCheckedChangeListener;
import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.upnp.service.UPnPCPMSBinder.FileSharingState;

public class SettingsFileSharing extends LinearLayout implements OnCheckedChangeListener {

    @SuppressLint("NewApi")
    public SettingsFileSharing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingsFileSharing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsFileSharing(Context context) {
        super(context);
    }

    @Override
    public final void onCheckedChanged(final Switch view, final boolean isChecked) {
        final Context context = getContext();
        if (context instanceof PermissionHelperFragmentActivity) {
            final PermissionHelperFragmentActivity activity = (PermissionHelperFragmentActivity) context;
            // Turning sharing on without storage access posts no event. Instead it requests
            // permissions with a listener that holds this view and the switch, and posts a
            // runnable that unchecks the switch after this callback returns.
            if (isChecked) {
                if (PermissionHelperFragmentActivity.hasExternalStorageAccess(activity)) {
                    EventBus.post(EventType.FILE_SHARING_STATUS_CHANGED, FileSharingState.PUBLIC);
                } else {
                    activity.requestDefaultPermissions(new FileSharingPermissionListener(this, view));

                    view.post(new SwitchUncheckRunnable(this, view));
                }
            } else {
                // Turning sharing off gives LOCAL when storage access is granted and OFF when it
                // is not.
                if (PermissionHelperFragmentActivity.hasExternalStorageAccess(activity)) {
                    EventBus.post(EventType.FILE_SHARING_STATUS_CHANGED, FileSharingState.LOCAL);
                } else {
                    EventBus.post(EventType.FILE_SHARING_STATUS_CHANGED, FileSharingState.OFF);
                }
            }
            // Runs for every branch, so true is stored even while the permission request is still
            // pending.
            Preferences.putBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS, isChecked);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Returns before any preference or view lookup, so the layout editor can render the row.
        if (isInEditMode()) return;

        final boolean isFileSharingEnabled = Preferences.getBoolean(SettingKey.BOOL_SETTINGS_FILE_SHARE_STATUS);

        // The switch must exist in this layout; it is dereferenced without a check.
        Switch fileSharingToggleButton = (Switch) findViewById(R.id.item_file_sharing_toggle_button);
        fileSharingToggleButton.setChecked(isFileSharingEnabled);
        fileSharingToggleButton.setOnCheckedChangeListener(this);
        TextView selectionDetails = (TextView) findViewById(R.id.item_file_sharing_selection_details);
        // On phones the switch is GONE, so the user sees only the on/off text that reflects the
        // stored value.
        if (DeviceUtils.isTablet()) {
            fileSharingToggleButton.setVisibility(View.VISIBLE);
            fileSharingToggleButton.setOnCheckedChangeListener(this);
        } else {
            fileSharingToggleButton.setVisibility(View.GONE);
            selectionDetails.setVisibility(View.VISIBLE);
            if (isFileSharingEnabled) {
                selectionDetails.setText(getResources().getString(R.string.settings_app_lock_on));
            } else {
                selectionDetails.setText(getResources().getString(R.string.settings_app_lock_off));
            }
        }
    }
}
