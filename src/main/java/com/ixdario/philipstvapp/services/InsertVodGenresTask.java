/*
 * Writes a map of genre names to genre ids into vod_genre_table in one transaction, one row per
 * entry; keys and values must both be Strings.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.Map;
import java.util.Set;

public final class InsertVodGenresTask implements Runnable {
    final CutvService service;
    final Map genres;

    public InsertVodGenresTask(CutvService service, Map genres) {
        this.service = service;
        this.genres = genres;
    }

    @Override
    public final void run() {
        CutvVodDatabase vodDatabase = service.cutvVodDatabase;
        Map genres = this.genres;
        vodDatabase.database.beginTransaction();
        try {
            for (Map.Entry entry : (Set<Map.Entry>) genres.entrySet()) {
                ContentValues values = new ContentValues();
                values.put("VOD_GENRE_NAME", (String) entry.getKey());
                values.put("VOD_GENRE_ID", (String) entry.getValue());
                // replace inserts a row or overwrites one that conflicts on a unique key; a -1
                // result skips the entry and the loop goes on.
                if (vodDatabase.database.replace("vod_genre_table", null, values) != -1L) {
                    new StringBuilder("Inserting VOD Genre:").append((String) entry.getValue());
                    continue;
                }
                new StringBuilder("Error while inserting VOD Genre ,Info:").append((String) entry.getValue());
            }
            vodDatabase.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("SQLException : ").append(e.getMessage());
            // The transaction was never marked successful, so endTransaction in finally discards
            // every row written so far.
            return;
        } finally {
            vodDatabase.database.endTransaction();
        }
    }
}
