/*
 * Loads every VOD genre from vod_genre_table and hands them to the callback's onGenresFetched as a
 * map from genre name to genre ID. The callback is given null when the query returns no cursor,
 * and an empty map when the table has no rows.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.vod.VodListener;

import java.util.HashMap;
import java.util.Map;

public final class VodGenreListLoader implements Runnable {
    final CutvService service;
    final VodListener callback;

    public VodGenreListLoader(CutvService service, VodListener callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void run() {
        Map<String, String> result = null;
        String vodGenreId;
        String vodGenreName;
        CutvVodDatabase database = service.cutvVodDatabase;

        Cursor cursor = null;
        Map<String, String> vodGenresList = new HashMap<>();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("vod_genre_table");
        cursor = queryBuilder.query(database.database,
                null,
                null,
                null,
                null,
                null,
                null);

        if(null != cursor) {

            if(cursor.moveToFirst()) {
                do {
                    vodGenreId = cursor.getString(cursor.getColumnIndex("VOD_GENRE_ID"));
                    vodGenreName = cursor.getString(cursor.getColumnIndex("VOD_GENRE_NAME"));
                    // Keyed by name, so two genres with the same name keep only the ID of the
                    // later row.
                    vodGenresList.put(vodGenreName, vodGenreId);
                } while (cursor.moveToNext());
            }

            cursor.close();
            new StringBuilder().append("getVODGenreList() Size =").append(vodGenresList.size());
            result = vodGenresList;
        }

        // callback is com.ixdario.philipstvapp.vod.VodListener, not the VodListener declared in
        // this package.
        callback.onGenresFetched(result, false);
    }
}
