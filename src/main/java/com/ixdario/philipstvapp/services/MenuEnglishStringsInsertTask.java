/*
 * Replaces the whole English menu-string table with the given ID-to-translation map. When run, it
 * opens a transaction, deletes every row of menu_english_strings_table, writes one row per map
 * entry with replace, and commits. An SQLException ends the transaction without success, so the
 * previous strings stay.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.Map;

public final class MenuEnglishStringsInsertTask implements Runnable {
    final CutvService service;
    final Map<String, String> strings;

    public MenuEnglishStringsInsertTask(CutvService service, Map<String, String> strings) {
        this.service = service;
        this.strings = strings;
    }

    @Override
    public void run() {
        final MenuSettingsDatabase database = service.menuSettingsDatabase;
        final Map<String, String> strings = this.strings;

        database.database.beginTransaction();
        // Deleting inside the transaction means a rollback restores the old rows too; an empty map
        // leaves the table empty after commit.
        database.database.delete("menu_english_strings_table", null, null);
        try {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("MENU_STRING_ID", entry.getKey());
                values.put("MENU_TRANSLATION", entry.getValue());
                // replace reports a failed row by returning -1 instead of throwing. One bad entry
                // is therefore skipped while the others are still committed.
                if (database.database.replace("menu_english_strings_table", null, values) != -1) {
                    /*string inserted*/
                    new StringBuilder().append("insertStringsInEnglish() string id inserted:")
                            .append(entry.getKey());
                } else {
                    /*string insertion failed*/
                    new StringBuilder().append("Error while insertStringsInEnglish() string id:")
                            .append(entry.getValue());
                }
            }

            database.database.setTransactionSuccessful();
        } catch (SQLException e) {
            /*Exception while inserting completeset of strings into the table*/
            new StringBuilder().append("insertStringsInEnglish SQLException : ").append(e.getMessage());
        } finally {
            database.database.endTransaction();
        }
    }
}
