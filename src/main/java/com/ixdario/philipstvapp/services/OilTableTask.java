/*
 * Replaces the contents of oil_table with the given map. Each entry becomes one row, with the key
 * in EPG_OIL_SERVICE_NAME and the value in EPG_OIL_URL, and all inserts run in one transaction.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.Map;

public final class OilTableTask implements Runnable {

    public OilTableTask(final CutvService cut, final Map<String, String> theMap) {
        service = cut;
        map = theMap;
        // This constructor always asks for the table to be cleared first.
        fullDelete = true;
    }

    @Override
    public final void run() {
        EpgDatabase db = service.epgDatabase;
        Map<String, String> map = this.map;
        // The delete runs before the transaction begins, so a rollback of the inserts does not
        // restore the old rows.
        if (fullDelete) {
            //delete the previous content from table
            db.database.delete("oil_table", null, null);
        }
        db.database.beginTransaction();
        try {
            // A null map leaves the table empty once the delete has run.
            if (null != map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("EPG_OIL_SERVICE_NAME", entry.getKey());
                    values.put("EPG_OIL_URL", entry.getValue());
                    db.database.replace("oil_table", null, values);
                }
            }
            db.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("insertOILTable:Exception while inserting OIL list to DB:")
                    .append(e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. After an
            // SQLException it rolls back every insert.
            db.database.endTransaction();
        }
    }

    final CutvService service;

    final Map<String, String> map;

    final boolean fullDelete;
}
