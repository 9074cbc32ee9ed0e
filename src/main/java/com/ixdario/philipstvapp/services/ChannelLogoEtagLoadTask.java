/*
 * Looks up the stored etag for one channel logo and reports it to a listener. When run, it queries
 * channel_logo_table for rows whose CHANNEL_LOGO_ID equals logoId, reads CHANNEL_ETAG from the
 * first row and passes it to onEtagResult.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

public final class ChannelLogoEtagLoadTask implements Runnable {
    final CutvService service;
    final String logoId;
    final EtagListener listener;

    public ChannelLogoEtagLoadTask(CutvService service, String logoId, EtagListener listener) {
        this.service = service;
        this.logoId = logoId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Stays null when the query returns no cursor or no rows, so the listener receives null
        // for an unknown logo.
        String result = null;
        String TAG = CutvService.TAG;

        ChannelDatabase database = service.channelDatabase;

        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("channel_logo_table");
        String selectionQuery = "CHANNEL_LOGO_ID=?";

        cursor = queryBuilder.query(database.db,
                null,
                selectionQuery,
                new String[]{String.valueOf(logoId)},
                null,
                null,
                null);
        if(null != cursor){
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("CHANNEL_ETAG"));
            }
            cursor.close();
        }
        // Without a listener the looked-up etag is discarded.
        if (listener != null) {
            listener.onEtagResult(result);
        } else {
            String TAG2 = CutvService.TAG;
        }
    }
}
