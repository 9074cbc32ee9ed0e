/*
 * run picks its path from which constructor was used. A non-null programListener selects the
 * filtered query. Otherwise every row of now_on_tv_table is mapped into a Broadcast and the list
 * goes to listener. The filtered path builds a WHERE clause from escaped literals and hands it,
 * with a builder over cutv_programs_table, to the database's queryCutvPrograms.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.Broadcast;
import com.ixdario.philipstvapp.epg.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads programmes from the catch-up TV database: the now-on-TV recommendations (to a {@link ListListener}),
 * or the programmes of a filter and broadcaster (to a {@link ProgramListListener}).
 */
public final class CutvProgramsLoadTask implements Runnable {
    final CutvService service;
    /**
     * Set only by the first constructor; null when the filter constructor is used.
     */
    final ListListener listener;

    // loader of the programmes of a catch-up TV filter (CutvManager.refreshItems)
    final String broadcasterId;

    final String filterId;

    final Program program;

    /**
     * Selects RECOM_IS_ALL '1' when true and '0' when false in the filter query.
     */
    final boolean isAll;

    /**
     * Non-null only with the filter constructor; its presence is what routes run to
     * loadFilterPrograms.
     */
    final ProgramListListener programListener;

    public CutvProgramsLoadTask(CutvService service, ListListener listener) {
        this.service = service;
        this.listener = listener;
        this.broadcasterId = null;
        this.filterId = null;
        this.program = null;
        this.isAll = false;
        this.programListener = null;
    }

    public CutvProgramsLoadTask(final CutvService cut,
                                final String broadcasterId,
                                final String filterId,
                                final boolean isAll,
                                final ProgramListListener programFilterListener) {
        this.service = cut;
        this.broadcasterId = broadcasterId;
        this.filterId = filterId;
        this.program = null;
        this.isAll = isAll;
        this.listener = null;
        this.programListener = programFilterListener;
    }

    @Override
    public void run() {
        if (programListener != null) {
            loadFilterPrograms();
            return;
        }
        List<Broadcast> result;
        // With no cursor, the listener receives this immutable empty list.
        result = Collections.emptyList();

        int broadcasterId;
        long startTime;
        long endTime;
        String scid;
        String programTitle;

        CutvVodDatabase database = service.cutvVodDatabase;

        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("now_on_tv_table");

        cursor = queryBuilder.query(database.database,
                null,
                null,
                null,
                null,
                null,
                null);

        if(null != cursor) {
            // Sized to the row count, so the list never grows while filling.
            result = new ArrayList<Broadcast>(cursor.getCount());
            if(cursor.moveToFirst()) {
                do {
                    broadcasterId = cursor.getInt(cursor.getColumnIndex("RECOM_CLID"));
                    startTime = cursor.getLong(cursor.getColumnIndex("RECOM_PROG_START_TIME"));
                    endTime = cursor.getLong(cursor.getColumnIndex("RECOM_PROG_END_TIME"));
                    programTitle = cursor.getString(cursor.getColumnIndex("RECOM_PROG_TITLE"));
                    scid = cursor.getString(cursor.getColumnIndex("RECOM_SCID"));

                    // Each row becomes one Broadcast, kept in the cursor's order.
                    Broadcast program = new Broadcast();
                    program.scid = scid;
                    program.clid = broadcasterId;
                    program.startMs = startTime;
                    program.endMs = endTime;
                    program.title = programTitle;

                    result.add(program);
                } while (cursor.moveToNext());
            }

            cursor.close();

            new StringBuilder().append("getCutvPrograms() Size =").append(result.size());
        }

        // On this path, listener is set by the first constructor and must be non-null.
        listener.onListResult(result);
    }

    /**
     * Example: filterId "news", isAll false and broadcasterId "7" give RECOM_FILTER_ID='news' AND
     * RECOM_IS_ALL='0' AND RECOM_BROADCASTER_ID='7'. With broadcasterId "-1" the last condition is
     * left out.
     */
    private void loadFilterPrograms() {
        CutvVodDatabase db = service.cutvVodDatabase;
        String broadcasterId = this.broadcasterId;
        String filterId = this.filterId;
        Program program = this.program;
        boolean isAll = this.isAll;
        List<Program> saveList = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("cutv_programs_table");
        // sqlEscapeString wraps the value in single quotes and doubles embedded ones, so a filter
        // O'Neil becomes 'O''Neil'. A null filterId becomes the literal 'null' via String.valueOf.
        String queryString = "RECOM_FILTER_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(filterId))
                + " AND RECOM_IS_ALL='";
        if (isAll) {
            queryString += ("1'");
        } else {
            queryString += ("0'");
        }
        // "-1", in any letter case, means no broadcaster constraint; broadcasterId must be
        // non-null here.
        if (!broadcasterId.equalsIgnoreCase("-1")) {
            queryString += (" AND RECOM_BROADCASTER_ID=" + DatabaseUtils.sqlEscapeString(broadcasterId));
        }
        // Narrows the query to one series only when a program with a non-empty seriesId is held.
        if (null != program && null != program.seriesId && !program.seriesId.isEmpty()) {
            queryString += (" AND CUTV_SERIES_ID=" + DatabaseUtils.sqlEscapeString(program.seriesId));
        }
        saveList = db.queryCutvPrograms(builder, queryString);
        // The request's broadcaster, filter and program are passed back alongside the resulting
        // list.
        programListener.onCutvPrograms(saveList, broadcasterId, filterId, this.program);
    }
}
