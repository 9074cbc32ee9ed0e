/*
 * Keeps channel program schedules in a local SQLite database with three tables. Programs are keyed
 * by channel scid and program id, per-channel update counters live in server_channel_mappings, and
 * oil_table holds service-name-to-URL pairs. Downloaded lists enter through saveProgramData, which
 * applies per-program changes or replaces a channel's whole list, then stores the update count,
 * all in one transaction. Readers return an eight-day window from day start, the programs airing
 * now, a single program by id, or the mapping and URL tables. The WorkerQueue methods only forward
 * to an internal ManagedThreadPool.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Person;
import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.epg.Recording;
import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelMapping;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class EpgDatabase extends SQLiteOpenHelper implements WorkerQueue {
    private static final String TAG;

    static {
        TAG = EpgDatabase.class.getSimpleName();
    }

    private final WorkerQueue cache;
    /**
     * Pixel size read from R.dimen.epg_time_resolution; fillProgramList multiplies each program's
     * length in minutes by it.
     */
    private final int timeResolution;
    final SQLiteDatabase database;

    public EpgDatabase(Context context) {
        // Schema version 2: opening a database file created under an older version runs onUpgrade,
        // which drops and recreates every table.
        super(context, "epg_database", null, 2);
        this.cache = new ManagedThreadPool(TAG, 1024);
        // Opening the writable handle here runs onCreate or onUpgrade during construction, and
        // every method below shares this one handle.
        this.database = this.getWritableDatabase();
        this.timeResolution = context.getResources().getDimensionPixelSize(R.dimen.epg_time_resolution);
    }

    /**
     * Applies per-program changes with no transaction of its own, relying on saveProgramData to
     * wrap it. Status delete removes rows; any other status, null included, is written with
     * replace. The delete matches on program id alone, so that id is removed under every channel
     * holding it.
     */
    private void insertProgramList(String scid, Iterable programs) {
        Iterator iterator = programs.iterator();

        while (iterator.hasNext()) {
            ProgramInfo tempDetail = (ProgramInfo) iterator.next();
            int programId = tempDetail.programId;
            if ("delete".equals(tempDetail.status)) {
                int rowsCount;
                if ((rowsCount = this.database.delete("program_table", "EPG_PROGRAM_ID='" + programId + "'", null)) > 1) {
                    new StringBuilder("insertProgramData:More than 1 rows affected!!! rows:")
                            .append(rowsCount)
                            .append(",for:")
                            .append(programId);
                }
            } else {
                ContentValues values = toContentValues(scid, tempDetail);
                // replace overwrites a row with the same (EPG_SCID, EPG_PROGRAM_ID) key, so a
                // program sent again is updated rather than rejected.
                this.database.replace("program_table", null, values);
            }
        }
    }
    /**
     * Maps each stored ProgramInfo field onto its column under the given scid. Persons go into one
     * text column via Person.toJsonArray, and getProgramDetails reads them back with
     * Person.parsePersons.
     */
    private static ContentValues toContentValues(String scid, ProgramInfo detail) {
        ContentValues values;
        (values = new ContentValues()).put("EPG_SCID", scid);
        values.put("EPG_PROGRAM_ID", detail.programId);
        values.put("EPG_PROGRAM_ALT_ID", detail.altId);
        values.put("EPG_UTC_START_TIME", detail.startTime);
        values.put("EPG_UTC_END_TIME", detail.endTime);
        values.put("EPG_PROGRAM_TITLE", detail.title);
        values.put("EPG_PROGRAM_TEXT", detail.text);
        values.put("EPG_SERIES", detail.series);
        values.put("EPG_SUBTITLE", detail.subtitle);
        values.put("EPG_SERIES_NUMBER", detail.seriesNumber);
        values.put("EPG_SERIES_COUNT", detail.seriesCount);
        values.put("EPG_NATURE", detail.nature);
        values.put("EPG_PROGRAM_GENRE", detail.programGenre);
        values.put("EPG_MOVIE_GENRE", detail.movieGenre);
        values.put("EPG_MOVIE_RELEASED_IN", detail.movieReleasedIn);
        values.put("EPG_SEASON_NUMBER", detail.seasonNumber);
        values.put("EPG_EPISODE_NUMBER", detail.episodeNumber);
        values.put("EPG_EPISODE_NAME", detail.episodeName);
        values.put("EPG_PROGRAM_RATING", detail.rating);
        values.put("EPG_PARENTAL_GUIDANCE", detail.parentalGuidance);
        values.put("EPG_PROGRAM_IMAGE", detail.programImage);
        values.put("EPG_MOVIE_IMAGE", detail.movieImage);
        values.put("EPG_PERSON_LIST", Person.toJsonArray(detail.persons));
        return values;
    }

    /**
     * Returns every program for scid whose end time falls between day start and eight days later,
     * ordered by start time and filled with all stored fields. Returns an empty list when no rows
     * match, and null when the cursor is null or a SQLException is thrown.
     */
    public final List getProgramDetails(String scid) {
        List details = null;

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("program_table");
            long currentTime = AppUtils.getDayStartSeconds(System.currentTimeMillis());
            // 691200 s is 8 × 86400, or eight days. With a day start of 1,700,000,000 the bound is
            // 1,700,691,200. A program that ended before day start is excluded, and so is one
            // whose end lies past the bound.
            long endTime = currentTime + 691200L;
            Cursor cursor = qb.query(this.database, null, "EPG_SCID=? AND EPG_UTC_END_TIME>=" + currentTime + " AND EPG_UTC_END_TIME<=" + endTime, new String[]{String.valueOf(scid)}, null, null, "EPG_UTC_START_TIME");
            if (cursor != null) {
                details = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        ProgramInfo pi = new ProgramInfo();
                        long startTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_START_TIME"));
                        // Reuses endTime for each row's value, since the window bound is no longer
                        // needed once the query has run.
                        endTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_END_TIME"));
                        pi.programId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ID"));
                        pi.altId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ALT_ID"));
                        pi.startTime = startTime;
                        pi.scid = scid;
                        pi.endTime = endTime;
                        pi.title = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TITLE"));
                        pi.text = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TEXT"));
                        pi.series = cursor.getString(cursor.getColumnIndex("EPG_SERIES"));
                        pi.subtitle = cursor.getString(cursor.getColumnIndex("EPG_SUBTITLE"));
                        pi.seriesNumber = cursor.getString(cursor.getColumnIndex("EPG_SERIES_NUMBER"));
                        pi.seriesCount = cursor.getInt(cursor.getColumnIndex("EPG_SERIES_COUNT"));
                        pi.nature = cursor.getString(cursor.getColumnIndex("EPG_NATURE"));
                        pi.programGenre = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_GENRE"));
                        pi.movieGenre = cursor.getString(cursor.getColumnIndex("EPG_MOVIE_GENRE"));
                        pi.movieReleasedIn = cursor.getLong(cursor.getColumnIndex("EPG_MOVIE_RELEASED_IN"));
                        pi.seasonNumber = cursor.getString(cursor.getColumnIndex("EPG_SEASON_NUMBER"));
                        pi.episodeNumber = cursor.getString(cursor.getColumnIndex("EPG_EPISODE_NUMBER"));
                        pi.episodeName = cursor.getString(cursor.getColumnIndex("EPG_EPISODE_NAME"));
                        pi.rating = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_RATING"));
                        pi.parentalGuidance = cursor.getString(cursor.getColumnIndex("EPG_PARENTAL_GUIDANCE"));
                        pi.programImage = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_IMAGE"));
                        pi.movieImage = cursor.getString(cursor.getColumnIndex("EPG_MOVIE_IMAGE"));
                        pi.persons = Person.parsePersons(cursor.getString(cursor.getColumnIndex("EPG_PERSON_LIST")));
                        details.add(pi);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new StringBuilder("getProgramDataDetailed:Exception while trying to read display name form DB:")
                    .append(e.getMessage());
        }

        return details;
    }

    /**
     * Appends a lighter Recording for each program to the caller's list, using the same eight-day
     * window and order as getProgramDetails, and returns that same list. Returns null if the
     * cursor is null or a SQLException occurs; rows appended before an exception stay in the
     * caller's list.
     */
    public final List fillProgramList(String scid, List programs) {
        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("program_table");
            final long currentTime = AppUtils.getDayStartSeconds(System.currentTimeMillis());
            final long endTime = currentTime + 691200L;
            final Cursor cursor = qb.query(this.database, null, "EPG_SCID=? AND EPG_UTC_END_TIME>=" + currentTime + " AND EPG_UTC_END_TIME<=" + endTime, new String[]{String.valueOf(scid)}, null, null, "EPG_UTC_START_TIME");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final long startTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_START_TIME"));
                        final long endTime2 = cursor.getLong(cursor.getColumnIndex("EPG_UTC_END_TIME"));
                        final Recording program = new Recording();
                        program.programId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ID"));
                        program.startTime = startTime;
                        program.endTime = endTime2;
                        program.title = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TITLE"));
                        // Width from duration is seconds × timeResolution / 60. A 30-minute slot
                        // (1800 s) with timeResolution 4 gives 1800 × 4 / 60 = 120. The product is
                        // computed as a long before the int cast.
                        program.number = (int) ((program.endTime - program.startTime) * this.timeResolution / 60L);
                        // seriesId and channelName hold the formatted start and end times, turned
                        // from seconds into milliseconds for AppUtils.formatTime.
                        program.seriesId = AppUtils.formatTime(program.startTime * 1000L);
                        program.channelName = AppUtils.formatTime(program.endTime * 1000L);
                        programs.add(program);
                        new StringBuilder("program add to array is").append(program);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else {
                programs = null;
            }
        } catch (SQLException e) {
            new StringBuilder("getProgramData:Exception while trying to read display name form DB").append(e.getMessage());
            programs = null;
        }
        return programs;
    }

    /**
     * This method and the other WorkerQueue methods below only forward to cache; they do not touch
     * the database.
     */
    @Override
    public final void start() {
        this.cache.start();
    }

    @Override
    public final void post(Runnable runnable) {
        this.cache.post(runnable);
    }

    /**
     * Upserts one row per entry, keyed by scid, in a single transaction. On SQLException the
     * transaction ends without being marked successful, so none of the batch is kept. Scids
     * missing from the map keep their existing rows.
     */
    final void replaceServerMappings(Map mappings) {
        this.database.beginTransaction();

        try {
            SQLiteQueryBuilder qb;
            (qb = new SQLiteQueryBuilder()).setTables("server_channel_mappings");
            Iterator iterator = mappings.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry element = (Entry) iterator.next();
                ContentValues values;
                (values = new ContentValues()).put("EPG_SCID", (String) element.getKey());
                ChannelMapping mapping = (ChannelMapping) element.getValue();
                values.put("EPG_RCID", mapping.rcid);
                values.put("EPG_SERVER_UPDATE_COUNT", mapping.serverUpdateCount);
                values.put("EPG_DOWNLOADED_UPDATE_COUNT", mapping.downloadedUpdateCount);
                this.database.replace("server_channel_mappings", null, values);
            }

            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("replaceServerMappingTable:Error inserting details: ").append(e.getMessage());
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Stores one download for a channel and records updateCount both in server_channel_mappings
     * and on channel. It runs in one transaction, so program rows and the counter commit together
     * or not at all. Any exception returns false and rolls back.
     */
    public final boolean saveProgramData(Channel2 channel, int updateCount, Iterable programs) {
        final String scid = channel.getScid();

        this.database.beginTransaction();
        try {

            // updateCount 0, or the incremental flag being off, takes the full-reload path. For
            // example, updateCount 5 with the flag on merges changes, while updateCount 0 wipes
            // the channel and reloads it.
            if (updateCount != 0 && DebugFlags.isDownloadIncrementalProgramData()) {
                this.insertProgramList(scid, programs);
            } else {
                // Full reload: all of this channel's rows are removed first, then only entries
                // with status create are inserted. Any other status is skipped, so a full list
                // must mark each program create.
                int rowsCount = this.database.delete("program_table", "EPG_SCID=?", new String[]{String.valueOf(scid)});
                new StringBuilder("removed ")
                        .append(rowsCount)
                        .append(" programs from scid:")
                        .append(scid);

                final Iterator i = programs.iterator();
                while (i.hasNext()) {
                    final ProgramInfo programDetails = (ProgramInfo) i.next();
                    if ("create".equals(programDetails.status)) {
                        ContentValues values = toContentValues(scid, programDetails);
                        // SQLiteDatabase.insert returns -1 instead of throwing on a key conflict,
                        // so a duplicate program id in the list keeps the first row and the
                        // transaction still commits.
                        this.database.insert("program_table", null, values);
                    } else {
                        new StringBuilder("insertProgramDataFull:invalid program data status:")
                                .append(programDetails.status);
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put("EPG_DOWNLOADED_UPDATE_COUNT", Integer.valueOf(updateCount));
            // update changes only an existing mapping row. A channel with no row in
            // server_channel_mappings gets no stored counter, although channel.setDownloadCount
            // still runs.
            this.database.update("server_channel_mappings", values, "EPG_SCID=?", new String[]{String.valueOf(scid)});
            channel.setDownloadCount(updateCount);

            this.database.setTransactionSuccessful();
            new StringBuilder("insertProgramData:program info inserted for ").append(channel);
            return true;
        } catch (SQLException e) {
            new StringBuilder("insertProgramData:SQLException for ").append(channel).append(" while inserting program info to DB:").append(e.getMessage());
            return false;
        } catch (Exception e) {
            new StringBuilder("insertProgramData:Exception for ").append(channel).append(" while inserting program:").append(e.getMessage());
            return false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception, everything since beginTransaction is rolled back.
            this.database.endTransaction();
        }

    }

    /**
     * Applies one program change in its own transaction, by the same rules as insertProgramList:
     * delete matches on program id across all channels, and anything else is a replace. Returns
     * false only on SQLException; other exceptions propagate after the rollback.
     */
    public final boolean insertRecordingProgram(String scid, ProgramInfo program) {
        this.database.beginTransaction();
        try {
            int id = program.programId;

            if ("delete".equals(program.status)) {
                int count;
                if ((count = this.database.delete("program_table", "EPG_PROGRAM_ID='" + id + "'", null)) > 1) {
                    new StringBuilder("insertRecordingProgramInformation:More than 1 rows affected!!! rows:")
                            .append(count)
                            .append(",for:")
                            .append(id);
                }
            } else {
                ContentValues values = toContentValues(scid, program);
                this.database.replace("program_table", null, values);
            }

            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            new StringBuilder("insertRecordingProgramInformation:Exception while inserting program info to DB:")
                    .append(e.getMessage());
            return false;
        } finally {
            this.database.endTransaction();
        }
        return true;
    }

    /**
     * Looks a program up by its id alone, so when several channels hold that id the first row
     * returned is used. Only the fields up to EPG_NATURE are filled; genres, images and persons
     * stay unset. Returns null when nothing matches.
     */
    public final ProgramInfo getProgramById(String id) {
        ProgramInfo programDetails = null;
        Cursor cursor = this.database.query("program_table", null, "EPG_PROGRAM_ID=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        programDetails = new ProgramInfo();
                        long startTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_START_TIME"));
                        long endTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_END_TIME"));
                        programDetails.programId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ID"));
                        programDetails.altId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ALT_ID"));
                        programDetails.startTime = startTime;
                        programDetails.scid = cursor.getString(cursor.getColumnIndex("EPG_SCID"));
                        programDetails.endTime = endTime;
                        programDetails.title = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TITLE"));
                        programDetails.text = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TEXT"));
                        programDetails.series = cursor.getString(cursor.getColumnIndex("EPG_SERIES"));
                        programDetails.subtitle = cursor.getString(cursor.getColumnIndex("EPG_SUBTITLE"));
                        programDetails.seriesNumber = cursor.getString(cursor.getColumnIndex("EPG_SERIES_NUMBER"));
                        programDetails.seriesCount = cursor.getInt(cursor.getColumnIndex("EPG_SERIES_COUNT"));
                        programDetails.nature = cursor.getString(cursor.getColumnIndex("EPG_NATURE"));
                        // Returning inside try still runs the finally block, so the cursor is
                        // closed on this path too.
                        return programDetails;
                    }
                }
            } catch (SQLException ex) {
                new StringBuilder("isProgramExist:Excpetion while checking ").append(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

        }
        return programDetails;
    }

    @Override
    public final void stop() {
        this.cache.stop();
    }

    @Override
    public final boolean isAlive() {
        return this.cache.isAlive();
    }

    @Override
    public final void clear() {
        this.cache.clear();
    }

    /**
     * Maps each scid to the program airing now, meaning start ≤ now < end in seconds. With now =
     * 1000, a program ending at exactly 1000 is excluded and one starting at 1000 is included. If
     * rows overlap for one scid, the last one read wins. Returns an empty map on error or when
     * nothing matches.
     */
    public final Map getCurrentPrograms() {
        Map currentPrograms = new HashMap();

        try {
            final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("program_table");
            // Seconds, to match the UTC start and end columns.
            final long currentTime = System.currentTimeMillis() / 1000L;
            final Cursor cursor = qb.query(this.database, null, "EPG_UTC_START_TIME <= " + currentTime + " AND EPG_UTC_END_TIME > " + currentTime, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ProgramInfo program;
                        (program = new ProgramInfo()).scid = cursor.getString(cursor.getColumnIndex("EPG_SCID"));
                        program.endTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_END_TIME"));
                        program.startTime = cursor.getLong(cursor.getColumnIndex("EPG_UTC_START_TIME"));
                        program.programId = cursor.getInt(cursor.getColumnIndex("EPG_PROGRAM_ID"));
                        program.title = cursor.getString(cursor.getColumnIndex("EPG_PROGRAM_TITLE"));
                        currentPrograms.put(program.scid, program);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new StringBuilder("getAllCurrentProgramInfo:Exception while trying to read display name form DB").append(e.getMessage());
        }

        return currentPrograms;
    }

    /**
     * Reads the whole mapping table into a map keyed by scid. Returns null only when the cursor is
     * null. There is no SQLException handler here, so query errors reach the caller.
     */
    public final Map getRcidMappings() {
        Map mappings = null;
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("server_channel_mappings");
        final Cursor cursor = qb.query(this.database, null, null, null, null, null, null);
        if (cursor != null) {
            mappings = new HashMap(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    final String rcid = cursor.getString(cursor.getColumnIndex("EPG_RCID"));
                    final String currentScid = cursor.getString(cursor.getColumnIndex("EPG_SCID"));
                    final int dbServerCount = cursor.getInt(cursor.getColumnIndex("EPG_SERVER_UPDATE_COUNT"));
                    final int dbDownloadCount = cursor.getInt(cursor.getColumnIndex("EPG_DOWNLOADED_UPDATE_COUNT"));
                    mappings.put(currentScid, new ChannelMapping(currentScid, rcid, dbServerCount, dbDownloadCount));
                } while (cursor.moveToNext());
            }
            new StringBuilder("getRcidMapping:List Size =").append(mappings.size());
            cursor.close();
        }
        return mappings;
    }

    /**
     * Builds a service-name-to-URL map from oil_table; it is empty when the table has no rows or a
     * SQLException occurs.
     */
    public final Map getOilUrls() {
        Map linksMap = new HashMap();

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("oil_table");
            Cursor cursor = qb.query(this.database, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int cols = cursor.getColumnCount();

                        for (int i = 0; i < cols; ++i) {
                            String serviceName = cursor.getString(cursor.getColumnIndex("EPG_OIL_SERVICE_NAME"));
                            String oilUrl = cursor.getString(cursor.getColumnIndex("EPG_OIL_URL"));
                            linksMap.put(serviceName, oilUrl);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (SQLException e) {
            new StringBuilder("getOILUrl:Exception while trying to read display name form DB").append(e.getMessage());
        }

        return linksMap;
    }

    /**
     * Empties the program and mapping tables outside any transaction; oil_table is left as it is.
     */
    public final void clearTables() {
        this.database.delete("program_table", null, null);
        this.database.delete("server_channel_mappings", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
                // The (EPG_SCID, EPG_PROGRAM_ID) primary key lets replace update a channel's
                // program in place, while the same program id can still exist under different
                // channels.
                DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS program_table(EPG_SCID CHAR(32)," +
                "EPG_PROGRAM_ID INTEGER," +
                "EPG_PROGRAM_ALT_ID TEXT," +
                "EPG_UTC_START_TIME LONG," +
                "EPG_UTC_END_TIME LONG," +
                "EPG_PROGRAM_TITLE TEXT," +
                "EPG_PROGRAM_TEXT TEXT," +
                "EPG_SERIES TEXT," +
                "EPG_SUBTITLE TEXT," +
                "EPG_SERIES_NUMBER INTEGER," +
                "EPG_SERIES_COUNT INTEGER," +
                "EPG_NATURE TEXT," +
                "EPG_PROGRAM_GENRE CHAR(32)," +
                "EPG_MOVIE_GENRE TEXT," +
                "EPG_MOVIE_RELEASED_IN LONG," +
                "EPG_SEASON_NUMBER CHAR(32)," +
                "EPG_EPISODE_NUMBER CHAR(32)," +
                "EPG_EPISODE_NAME TEXT," +
                "EPG_PROGRAM_RATING CHAR(32)," +
                "EPG_PARENTAL_GUIDANCE CHAR(32)," +
                "EPG_PROGRAM_IMAGE CHAR(128)," +
                "EPG_MOVIE_IMAGE TEXT," +
                "EPG_LAST_ACCESS_TIME LONG," +
                "EPG_PERSON_LIST TEXT," +
                "PRIMARY KEY (EPG_SCID, EPG_PROGRAM_ID))");
                // One row per scid; replaceServerMappings relies on this key for its upserts.
                DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS server_channel_mappings(EPG_SCID CHAR(32) PRIMARY KEY," +
                "EPG_RCID VARCHAR," +
                "EPG_SERVER_UPDATE_COUNT INTEGER," +
                "EPG_DOWNLOADED_UPDATE_COUNT INTEGER)");
                DatabaseTableHelper.createTable(db, "CREATE TABLE IF NOT EXISTS oil_table(EPG_OIL_SERVICE_NAME CHAR(128) PRIMARY KEY," +
                "EPG_OIL_URL TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseTableHelper.dropTable(db, "persons_table");
        DatabaseTableHelper.dropTable(db, "program_table");
        DatabaseTableHelper.dropTable(db, "server_channel_mappings");
        DatabaseTableHelper.dropTable(db, "oil_table");
        this.onCreate(db);
    }
}
