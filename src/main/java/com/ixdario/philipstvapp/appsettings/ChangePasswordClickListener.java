/*
 * View click handler that asks the hosting launcher activity to show its app-lock screen in
 * change-password mode.
 */
package com.ixdario.philipstvapp.appsettings;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixdario.philipstvapp.JeevesLauncherActivity;

final class ChangePasswordClickListener implements View.OnClickListener {
    final ApplicationSettings settings;

    ChangePasswordClickListener(final ApplicationSettings applicationSettings) {
        super();
        settings = applicationSettings;
    }

    @Override
    public final void onClick(final View view) {
        // If the settings screen has no activity, or one of another type, the click is ignored,
        // since instanceof is false for null.
        final FragmentActivity activity = settings.getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            ((JeevesLauncherActivity) activity).showAppLock(SettingsAction.CHANGE_PASSWORD);
        }
    }
}
