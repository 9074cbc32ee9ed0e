package com.ixdario.philipstvapp.services;

import com.ixdario.philipstvapp.utils.PreferenceKey;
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
            Preferences.put(PreferenceKey.STRING_MENU_SETTINGS_ETAG, etag);
    }
}
