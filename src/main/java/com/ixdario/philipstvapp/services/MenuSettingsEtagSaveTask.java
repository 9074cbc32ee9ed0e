/*
 * Stores menu setting nodes through insertMenuNodes. Only when that returns true does it save the
 * given etag under STRING_MENU_SETTINGS_ETAG in preferences, so a failed insert leaves the
 * previously stored etag in place.
 */
package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.utils.SettingKey;
import com.ixdario.philipstvapp.utils.Preferences;

import java.util.Map;

public final class MenuSettingsEtagSaveTask implements Runnable {
    final CutvService service;
    final Map settings;
    final String etag;

    public MenuSettingsEtagSaveTask(CutvService service, Map settings, String etag) {
        this.service = service;
        this.settings = settings;
        this.etag = etag;
    }

    @Override
    public void run() {
        if (service.menuSettingsDatabase.insertMenuNodes(settings))
            Preferences.put(SettingKey.STRING_MENU_SETTINGS_ETAG, etag);
    }
}
