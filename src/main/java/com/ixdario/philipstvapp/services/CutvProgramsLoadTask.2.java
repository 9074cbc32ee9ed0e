package com.ixdario.philipstvapp.services;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.epg.Program;

import java.util.List;

public final class CutvProgramsLoadTask implements Runnable {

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
        this.listener = programFilterListener;
    }

    @Override
    public final void run() {
        CutvVodDatabase db = service.cutvVodDatabase;
        String broadcasterId = this.broadcasterId;
        String filterId = this.filterId;
        Program program = this.program;
        boolean isAll = this.isAll;
        List<Program> saveList = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("cutv_programs_table");
        String queryString = "RECOM_FILTER_ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(filterId))
                + " AND RECOM_IS_ALL='";
        if (isAll) {
            queryString += ("1'");
        } else {
            queryString += ("0'");
        }
        if (!broadcasterId.equalsIgnoreCase("-1")) {
            queryString += (" AND RECOM_BROADCASTER_ID=" + DatabaseUtils.sqlEscapeString(broadcasterId));
        }
        if (null != program && null != program.seriesId && !program.seriesId.isEmpty()) {
            queryString += (" AND CUTV_SERIES_ID=" + DatabaseUtils.sqlEscapeString(program.seriesId));
        }
        saveList = db.queryCutvPrograms(builder, queryString);
        listener.onPrograms(saveList, broadcasterId, filterId, this.program);
    }

    final String broadcasterId;

    final String filterId;

    final Program program;

    final boolean isAll;

    final ProgramListListener listener;

    final CutvService service;

}
