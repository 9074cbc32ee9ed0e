/*
 * Reads every row of vod_store_table into Supplier objects and passes the list to the
 * ResultListener, on whichever thread runs the task.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.Supplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoadVodStoresTask implements Runnable {

    public LoadVodStoresTask(final CutvService cut, final ResultListener resultCb) {
        this.service = cut;
        this.callback = resultCb;
    }

    @Override
    public final void run() {
        CutvVodDatabase db = service.cutvVodDatabase;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("vod_store_table");
        final Cursor c = builder.query(db.database, null, null, null, null, null, null);
        List<Supplier> suppliers = null;
        if (null != c) {
            // Capacity is sized from the cursor's row count.
            suppliers = new ArrayList<>(c.getCount());
            // moveToFirst fails on an empty table, which leaves the list empty.
            if (c.moveToFirst()) {
                do {
                    // The supplier name comes from RECOM_PERSON_NAME and its id from
                    // VOD_STORE_SUPPLIER_ID.
                    String name = c.getString(c.getColumnIndex("RECOM_PERSON_NAME"));
                    String id = c.getString(c.getColumnIndex("VOD_STORE_SUPPLIER_ID"));
                    final Supplier supplier = new Supplier();
                    supplier.name = name;
                    supplier.supplierId = id;
                    suppliers.add(supplier);
                } while (c.moveToNext());
            }
            // The cursor is closed before the callback, once all rows have been copied out.
            c.close();
            new StringBuilder("getVODStoreList() Size =").append(suppliers.size());
        } else {
            // A null cursor yields an immutable empty list, so the callback never receives null,
            // but it must not add to this list.
            suppliers = Collections.emptyList();
        }
        callback.onResult(suppliers);
    }

    final ResultListener callback;

    final CutvService service;
}
