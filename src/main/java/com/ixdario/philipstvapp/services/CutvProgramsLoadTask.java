package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CutvProgramsLoadTask implements Runnable {
    final CutvService service;
    final ListListener listener;

    public CutvProgramsLoadTask(CutvService service, ListListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<Program> result;
        result = Collections.emptyList();

        int broadcasterId;
        long startTime;
        long endTime;
        String scid;
        String programTitle;

        CutvVodDatabase database = service.vodDatabase;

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
            result = new ArrayList<Program>(cursor.getCount());
            if(cursor.moveToFirst()) {
                do {
                    broadcasterId = cursor.getInt(cursor.getColumnIndex("RECOM_CLID"));
                    startTime = cursor.getLong(cursor.getColumnIndex("RECOM_PROG_START_TIME"));
                    endTime = cursor.getLong(cursor.getColumnIndex("RECOM_PROG_END_TIME"));
                    programTitle = cursor.getString(cursor.getColumnIndex("RECOM_PROG_TITLE"));
                    scid = cursor.getString(cursor.getColumnIndex("RECOM_SCID"));

                    Program program = new Program();
                    program.scid = scid;
                    program.broadcasterId = broadcasterId;
                    program.startMs = startTime;
                    program.endMs = endTime;
                    program.title = programTitle;

                    result.add(program);
                } while (cursor.moveToNext());
            }

            cursor.close();

            new StringBuilder().append("getCutvPrograms() Size =").append(result.size());
        }

        listener.onListResult(result);
    }
}
