package com.ixdario.philipstvapp.appsettings;

import android.widget.CompoundButton;

import com.ixdario.philipstvapp.JeevesLauncherActivity;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

/**
 * The app lock switch (ApplicationSettings on a tablet, SettingOption on a phone): switching it asks for the PIN
 * on the AppLock screen, which sets the lock; a switch set to the stored state (refreshAppLockState) asks nothing.
 */
final class AppLockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
        if (isChecked != Preferences.getBoolean(SettingKey.BOOL_APP_LOCK) && view.getContext() instanceof JeevesLauncherActivity) {
            ((JeevesLauncherActivity) view.getContext()).showAppLock(isChecked ? SettingsAction.ENABLE : SettingsAction.DISABLE);
        }
    }
}
