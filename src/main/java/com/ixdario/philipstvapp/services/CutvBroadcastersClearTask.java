/*
 * Empties cutv_broadcasters_table inside a single database transaction when run.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;

public final class CutvBroadcastersClearTask implements Runnable {
    final CutvService service;

    public CutvBroadcastersClearTask(CutvService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CutvVodDatabase database = service.cutvVodDatabase;

        // If delete throws SQLException, the catch skips setTransactionSuccessful, so
        // endTransaction in finally rolls back and the table keeps its rows. The exception is not
        // rethrown.
        database.database.beginTransaction();
        try {
            database.database.delete("cutv_broadcasters_table", null, null);
            database.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder().append("removeCutvBroacastersFromDB:Exception: ").append(e.getMessage());
        } finally {
            database.database.endTransaction();
        }
    }
}
