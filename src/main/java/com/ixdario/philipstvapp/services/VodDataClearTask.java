/*
 * Empties the four VOD tables (store, genre, person and programs) in one transaction when run. An
 * SQLException rolls all four back, so none is left partly cleared, and the exception is not
 * rethrown.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;

public final class VodDataClearTask implements Runnable {
    final CutvService service;

    public VodDataClearTask(CutvService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CutvVodDatabase database = service.cutvVodDatabase;

        database.database.beginTransaction();
        try {
            // The deletes run in this order; a failure in any of them undoes the earlier ones.
            database.database.delete("vod_store_table", null, null);
            database.database.delete("vod_genre_table", null, null);
            database.database.delete("vod_person_table", null, null);
            database.database.delete("vod_programs_table", null, null);
            database.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder().append("Exception while removeVODDataFromDB: ").append(e.getMessage());
        } finally {
            database.database.endTransaction();
        }
    }
}
