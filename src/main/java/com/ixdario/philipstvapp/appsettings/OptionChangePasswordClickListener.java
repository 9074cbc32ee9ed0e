/*
 * Click handler that opens the launcher's app-lock screen in change-password mode; when the option
 * has no launcher the click does nothing.
 */
package com.ixdario.philipstvapp.appsettings;

import android.view.View;

final class OptionChangePasswordClickListener implements View.OnClickListener {

    final SettingOption option;

    OptionChangePasswordClickListener(final SettingOption settingOption) {
        super();
        option = settingOption;
    }

    @Override
    public final void onClick(final View view) {
        if (option.launcher != null) {
            option.launcher.showAppLock(SettingsAction.CHANGE_PASSWORD);
        }
    }
}
