/*
 * Empties the three menu settings tables, for structure, strings and English strings, then clears
 * the stored menu settings ETag preference.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;

import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public final class RemoveAmbilightMenuTask implements Runnable {
    final CutvService service;

    public RemoveAmbilightMenuTask(CutvService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MenuSettingsDatabase menuDatabase = service.menuSettingsDatabase;
        // Each delete has its own try, so an SQLException on one table does not stop the next from
        // being emptied.
        try {
            menuDatabase.database.delete("menu_structure_master_table", null, null);
        } catch (SQLException e) {
            new StringBuilder("Exception while removeAmbilightMenuFromDB: ").append(e.getMessage());
        }
        MenuSettingsDatabase stringsDatabase = service.menuSettingsDatabase;
        try {
            stringsDatabase.database.delete("menu_strings_table", null, null);
        } catch (SQLException e) {
            new StringBuilder("Exception while removeAmbilightStringsFromDB: ").append(e.getMessage());
        }
        MenuSettingsDatabase englishStringsDatabase = service.menuSettingsDatabase;
        try {
            englishStringsDatabase.database.delete("menu_english_strings_table", null, null);
        } catch (SQLException e) {
            new StringBuilder("Exception while removeAmbilightEnglishStringsFromDB: ").append(e.getMessage());
        }
        // Runs after all three deletes whether or not any of them failed, since every exception is
        // caught above.
        Preferences.put(SettingKey.STRING_MENU_SETTINGS_ETAG, null);
    }
}
