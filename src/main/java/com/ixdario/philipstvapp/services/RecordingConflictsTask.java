/*
 * Finds the stored recordings whose time window overlaps a requested one and picks the next step
 * from the result. With overlaps, the listener's requestProgramList gets them along with the
 * title, subtitle, times, paddings, channel and program; with none, requestPrograms gets the
 * times, paddings, channel, EPG item and progress listener. Each overlapping row becomes a
 * Recording filled from the recording table's columns, ordered by start time.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.RecordingListener;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.tvdata.ProgressListener;

public final class RecordingConflictsTask implements Runnable {
    final CutvService service;
    final long startTime;
    final long endTime;
    final ProgramsCallback listener;
    final String title;
    final String subtitle;
    /**
     * The paddings are passed on to the listener untouched; the overlap test uses only startTime
     * and endTime.
     */
    final int startPadding;
    final int endPadding;
    final String channelId;
    final RecordingListener program;
    final ProgramInfo epgItem;
    final ProgressListener callbackItem;

    public RecordingConflictsTask(CutvService service, long startTime, long endTime,
            ProgramsCallback listener, String title, String subtitle,
            int startPadding, int endPadding, String channelId,
            RecordingListener program, ProgramInfo epgItem,
            ProgressListener callbackItem) {
        this.service = service;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = listener;
        this.title = title;
        this.subtitle = subtitle;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.channelId = channelId;
        this.program = program;
        this.epgItem = epgItem;
        this.callbackItem = callbackItem;
    }

    @Override
    public final void run() {
        RecordingDatabase recordingDatabase = this.service.recordingDatabase;
        long startTime = this.startTime;
        long endTime = this.endTime;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The times are concatenated into the SQL as numbers, not bound. Intervals act as
        // half-open: for a recording 100–200, window 150–250 matches the first clause, window
        // 50–250 the third and window 120–180 the first, while windows 200–300 and 0–100 match
        // none, so touching ends are no conflict.
        builder.setTables("recording_table");
        // recordings that overlap the [startTime, endTime] window
        Cursor cursor = builder.query(recordingDatabase.database, null,
                "(" + startTime + ">=REC_START_TIME_UTC AND " + startTime + "<REC_END_TIME_UTC) OR (" + endTime
                + ">REC_START_TIME_UTC AND " + endTime + "<=REC_END_TIME_UTC) OR (REC_START_TIME_UTC>=" + startTime
                + " AND REC_START_TIME_UTC<" + endTime + ") OR (REC_END_TIME_UTC>" + startTime
                + " AND REC_END_TIME_UTC<" + endTime + ")", null, null, null,
                "REC_START_TIME_UTC ASC");
        List conflictsList;
        if (cursor != null) {
            // The capacity comes from the row count, and the list keeps the query's ascending
            // REC_START_TIME_UTC order.
            conflictsList = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("REC_ID"));
                    String name = cursor.getString(cursor.getColumnIndex("REC_NAME"));
                    int programId = cursor.getInt(cursor.getColumnIndex("REC_PROGRAM_ID"));
                    int conflicts = cursor.getInt(cursor.getColumnIndex("REC_CONFLICTS"));
                    int state = cursor.getInt(cursor.getColumnIndex("REC_STATE"));
                    String type = cursor.getString(cursor.getColumnIndex("REC_TYPE"));
                    String recChannelId = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_ID"));
                    String channelName = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_NAME"));
                    long duration = cursor.getLong(cursor.getColumnIndex("REC_DURATION"));
                    String playableUrl = cursor.getString(cursor.getColumnIndex("REC_PLAYABLE_URL"));
                    long startUtc = cursor.getLong(cursor.getColumnIndex("REC_START_TIME_UTC"));
                    long endUtc = cursor.getLong(cursor.getColumnIndex("REC_END_TIME_UTC"));
                    long programStart = cursor.getLong(cursor.getColumnIndex("REC_PROG_START_TIME"));
                    long programEnd = cursor.getLong(cursor.getColumnIndex("REC_PROG_END_TIME"));
                    // Both the recorded window (REC_START_TIME_UTC and REC_END_TIME_UTC into
                    // startTime and endTime) and the program's own times (into progStartTime and
                    // progEndTime) are copied.
                    Recording recording = new Recording();
                    recording.name = name;
                    recording.recordingId = id;
                    recording.channelId = recChannelId;
                    recording.conflicts = conflicts;
                    recording.status = state;
                    recording.type = type;
                    recording.programId = programId;
                    recording.duration = duration;
                    recording.playableUrl = playableUrl;
                    recording.startTime = startUtc;
                    recording.endTime = endUtc;
                    recording.channelName = channelName;
                    recording.progStartTime = programStart;
                    recording.progEndTime = programEnd;
                    conflictsList.add(recording);
                } while (cursor.moveToNext());
            }
            cursor.close();
            new StringBuilder("getConflictsList Size =").append(conflictsList.size());
        } else {
            // With no cursor, the whole table is queried only to count its rows for a message, and
            // the result counts as no conflicts.
            Cursor allCursor = recordingDatabase.database.query("recording_table", null, null, null, null, null, null);
            new StringBuilder("query returned no results, actual db count is ").append(allCursor.getCount());
            allCursor.close();
            conflictsList = Collections.emptyList();
        }
        // Any non-empty result, even a single recording, takes the conflict path; the captured
        // startTime and endTime are passed on unchanged.
        if (conflictsList != null && !conflictsList.isEmpty()) {
            listener.requestProgramList(conflictsList,
                    title, subtitle, this.startTime, startPadding, this.endTime, endPadding,
                    this.channelId, program, epgItem);
        } else {
            // The progress listener is used only in this branch, while program, title and subtitle
            // are used only in the conflict branch.
            listener.requestPrograms(this.startTime, startPadding, this.endTime, endPadding,
                    this.channelId, epgItem, callbackItem);
        }
    }
}
