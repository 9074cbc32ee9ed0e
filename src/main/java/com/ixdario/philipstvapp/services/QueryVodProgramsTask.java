/*
 * Reads the VOD programs of one recommendation filter from vod_programs_table, optionally narrowed
 * to one supplier and split by the all flag, builds one ProgramDetails per clid and hands the list
 * to the ResultListener with the filter id.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ixdario.philipstvapp.epg.ProgramDetails;

public final class QueryVodProgramsTask implements Runnable {
    final CutvService service;
    final String supplierId;
    final String filterId;
    final boolean allFlag;
    final ResultListener callback;

    public QueryVodProgramsTask(CutvService service, String supplierId, String filterId,
            boolean allFlag, ResultListener callback) {
        this.service = service;
        this.supplierId = supplierId;
        this.filterId = filterId;
        this.allFlag = allFlag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CutvVodDatabase vodDatabase = service.cutvVodDatabase;
        String supplierId = this.supplierId;
        String filterId = this.filterId;
        boolean allFlag = this.allFlag;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setDistinct(true);
        builder.setTables("vod_programs_table");
        // The flag goes into the SQL as the literal '1' for true or '0' for false, not as a bound
        // argument.
        String base = "RECOM_FILTER_ID=? AND RECOM_IS_ALL='";
        String withFlag;
        if (allFlag) {
            withFlag = base + "1'";
        } else {
            withFlag = base + "0'";
        }
        // "-1" means programs of all suppliers
        boolean filterBySupplier = !supplierId.equalsIgnoreCase("-1");
        // supplierId must not be null, since equalsIgnoreCase is called on it. For supplier "12",
        // filter "7" and flag true the selection is RECOM_FILTER_ID=? AND RECOM_IS_ALL='1' AND
        // VOD_STORE_SUPPLIER_ID=? with arguments {"7", "12"}; for supplier "-1" the last clause
        // and argument are dropped.
        String selection = filterBySupplier ? withFlag + " AND VOD_STORE_SUPPLIER_ID=?" : withFlag;
        String[] selectionArgs = filterBySupplier
                ? new String[]{String.valueOf(filterId), supplierId}
                : new String[]{String.valueOf(filterId)};
        // an item of several stores once, in the order stored
        Cursor cursor = builder.query(vodDatabase.database, null, selection, selectionArgs, "RECOM_CLID", null, "MIN(rowid)");
        List vodPrograms;
        if (cursor != null) {
            vodPrograms = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String clid = cursor.getString(cursor.getColumnIndex("RECOM_CLID"));
                    String logoUrl = cursor.getString(cursor.getColumnIndex("RECOM_LOGO_URL"));
                    String description = cursor.getString(cursor.getColumnIndex("RECOM_DESCRIPTION"));
                    String title = cursor.getString(cursor.getColumnIndex("RECOM_PROG_TITLE"));
                    // Only clid, logo URL, description and title are set; every other field of
                    // each ProgramDetails keeps its constructor default.
                    ProgramDetails program = new ProgramDetails();
                    program.clid = clid;
                    program.imageUrl = logoUrl;
                    program.description = description;
                    program.title = title;
                    vodPrograms.add(program);
                } while (cursor.moveToNext());
            }
            cursor.close();
            new StringBuilder("getVODPrograms() Size =").append(vodPrograms.size());
        } else {
            // A null cursor gives an empty immutable list, so the listener is called in every
            // case.
            vodPrograms = Collections.emptyList();
        }
        callback.onTitledResult(vodPrograms, this.filterId);
    }
}
