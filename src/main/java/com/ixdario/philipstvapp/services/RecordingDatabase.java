/*
 * SQLite helper that keeps one writable connection open and creates four tables when the database
 * is first made. It reads and writes recordings and reads reminder programs through that
 * connection. Recordings come back as Recording objects from three reads: a full list ordered by
 * end time, a search on name or channel name, and a lookup by program id. They are written one at
 * a time by insert with an update fallback, or in bulk by replace inside a single transaction.
 * Reminder rows are only read here, into ProgramInfo objects, and the WorkerQueue methods all
 * forward to a private pool.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.ixdario.philipstvapp.epg.ProgramInfo;
import com.ixdario.philipstvapp.model.Recording;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordingDatabase extends SQLiteOpenHelper implements WorkerQueue {
    public static final String TAG = RecordingDatabase.class.getSimpleName();
    /**
     * Every WorkerQueue method below forwards to this pool and adds nothing of its own.
     */
    private final WorkerQueue queue = new ManagedThreadPool(TAG, 256);

    /**
     * Opened once in the constructor and shared by every read and write below; nothing in this
     * class closes it.
     */
    public final SQLiteDatabase database;

    /**
	 * Constructor for the DB Helper Class
	 * 
	 * @param context
	 *            --> Application Context
	 */

    public RecordingDatabase(Context context) {

	// Version 1 with the default cursor factory; onCreate runs only when the database file does
	// not exist yet.
	super(context, "recording_database", null, 1);

	// Open a writable database instance once and keep it open
	database = getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

	// All-channel table keyed by REC_CCID, so a second row with the same REC_CCID conflicts with
	// the first.
	String tableCreateStr = "CREATE TABLE IF NOT EXISTS channel_all_rec" + "(" + "REC_CCID" +

	" CHAR(32)" + " PRIMARY KEY," +

	"REC_PRESET" + " CHAR(32)," +

	"REC_FINGE_RPRINT" + " CHAR(32)," +

	"REC_NAME" + " TEXT," +

	"REC_PLAYABLE_URL" + " TEXT" + ")";
	// Every statement uses IF NOT EXISTS, so running it when the table already exists leaves that
	// table and its rows unchanged.
	DatabaseTableHelper.createTable(db, tableCreateStr);

	// Favourite-channel table with the same columns as the all-channel table, except that it has
	// no REC_NAME.
	String tableCreateStrFav = "CREATE TABLE IF NOT EXISTS channel_fav_rec" + "(" + "REC_CCID" +

	" CHAR(32)" + " PRIMARY KEY," +

	"REC_PRESET" + " CHAR(32)," +

	"REC_FINGE_RPRINT" + " CHAR(32)," +

	"REC_PLAYABLE_URL" + " TEXT" + ")";
	DatabaseTableHelper.createTable(db, tableCreateStrFav);

	// Recording table keyed by REC_ID; insertRecording's update fallback and saveRecordings'
	// replace both match rows on that key. SQLite gives the LONG columns numeric affinity, so the
	// long times stored here come back intact through getLong.
	String tableCreateStrRecording = "CREATE TABLE IF NOT EXISTS recording_table" + "(" +

	"REC_CHANNEL_ID" + " CHAR(32)," +

	"REC_NAME" + " CHAR(32)," +

	"REC_PROGRAM_ID" + " INTEGER," +

	"REC_ID" + " CHAR(32)" + " PRIMARY KEY," +

	"REC_CONFLICTS" + " INTEGER," +

	"REC_STATE" + " INTEGER," +

	"REC_START_TIME_UTC" + " LONG," +

	"REC_END_TIME_UTC" + " LONG," +

	"REC_PROG_START_TIME" + " LONG," +

	"REC_PROG_END_TIME" + " LONG," +

	"REC_CHANNEL_NAME" + " TEXT," +

	"REC_DURATION" + " LONG," +

	"REC_PLAYABLE_URL" + " TEXT," +

	"REC_TYPE" + " CHAR(32)" + ")";
	DatabaseTableHelper.createTable(db, tableCreateStrRecording);

	// Reminder table keyed by REC_PROGRAM_ID alone, so two reminders with the same program id
	// cannot both be stored.
	String tableCreateStrRemindProgram = "CREATE TABLE IF NOT EXISTS reminder_program_table" + "(" +

	"REC_SCID" + " CHAR(32)," +
	"REC_PROGRAM_ID" + " INTEGER," +
	"REC_PROGRAM_ALT_ID" + " TEXT," +
	"REC_UTC_START_TIME" + " LONG," +
	"REC_UTC_END_TIME" + " LONG," +
	"REC_TITLE" + " TEXT," +
	"REC_TEXT" + " TEXT," +
	"REC_SERIES" + " TEXT," +
	"REC_SUBTITLE" + " TEXT," +
	"REC_SERIES_NUMBER" + " INTEGER," +
	"REC_SERIES_COUNT" + " INTEGER," +
	"REC_NATURE" + " TEXT," +
	"REC_LAST_ACCESS_TIME" + " LONG," +

	"PRIMARY KEY (REC_PROGRAM_ID)" + ")";

	DatabaseTableHelper.createTable(db, tableCreateStrRemindProgram);

    }

    /**
     * Left empty, so a version change keeps the existing tables and data exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

    }

    /**
     * Returns every recording whose REC_NAME or REC_CHANNEL_NAME contains word, an empty list when
     * none match, or null when the cursor is null or reading throws a SQLException. COLLATE NOCASE
     * is attached only to the second like, and SQLite's like is already case-insensitive for ASCII
     * letters.
     */
    public final List searchRecordings(String word) {

	String query = ("SELECT * FROM recording_table" + " WHERE " + "REC_NAME" + " like ? OR "
		+ "REC_CHANNEL_NAME" + " like ? COLLATE NOCASE");
	// Wildcards wrap the word, so "news" becomes "%news%" and matches "Evening News". A % or _
	// inside word is not escaped and also acts as a wildcard.
	String pattern = "%" + word + "%";
	// Passing the pattern as bound arguments keeps quotes in word from breaking the SQL.
	Cursor cursor = database.rawQuery(query, new String[] { pattern, pattern });
	// The rawQuery call sits above this try, so only exceptions thrown while reading rows turn
	// into the null result.
	try {
	    if (cursor != null) {
		List recordingList;
		try {
		    // The list is presized to the row count, so it never grows while rows are copied.
		    recordingList = new ArrayList(cursor.getCount());

		    // moveToFirst is false for an empty result, so the loop is skipped and an empty list
		    // is returned, not null.
		    if (cursor.moveToFirst()) {
			do {
			    String recId = cursor.getString(cursor.getColumnIndex("REC_ID"));
			    String programName = cursor.getString(cursor.getColumnIndex("REC_NAME"));
			    int programId = cursor.getInt(cursor.getColumnIndex("REC_PROGRAM_ID"));
			    int conflicts = cursor.getInt(cursor.getColumnIndex("REC_CONFLICTS"));
			    int state = cursor.getInt(cursor.getColumnIndex("REC_STATE"));
			    String type = cursor.getString(cursor.getColumnIndex("REC_TYPE"));
			    String channelId = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_ID"));
			    long duration = cursor.getLong(cursor.getColumnIndex("REC_DURATION"));
			    String playUrl = cursor.getString(cursor.getColumnIndex("REC_PLAYABLE_URL"));
			    String channelname = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_NAME"));
			    long startTime = cursor.getLong(cursor.getColumnIndex("REC_START_TIME_UTC"));
			    long endTime = cursor.getLong(cursor.getColumnIndex("REC_END_TIME_UTC"));
			    long pStartTime = cursor.getLong(cursor.getColumnIndex("REC_PROG_START_TIME"));
			    long pEndTime = cursor.getLong(cursor.getColumnIndex("REC_PROG_END_TIME"));
			    // REC_NAME may hold the alternate name chosen at write time, and here it always
			    // lands in title, leaving alternateName unset.
			    Recording recObj = new Recording();
			    recObj.title = programName;// Program name
			    recObj.recordingId = recId; // RecID
			    recObj.channelId = channelId; // channel ID
			    recObj.conflicts = conflicts; // no of conflicts
			    recObj.status = state; // recording state
			    recObj.type = type; // Type of recording
			    recObj.programId = programId; // program ID
			    recObj.duration = duration;
			    recObj.playableUrl = playUrl;
			    recObj.startTime = startTime;
			    recObj.endTime = endTime;
			    recObj.channelName = channelname;
			    recObj.programStartTime = pStartTime;
			    recObj.programEndTime = pEndTime;
			    recordingList.add(recObj);
			} while (cursor.moveToNext());
		    }
		    (new StringBuilder("getRecordingSearchList:List Size =")).append(recordingList.size());
		} finally {
		    // The cursor is closed before the list is returned, and also when a row read throws.
		    cursor.close();
		}
		return recordingList;
	    }
	} catch (SQLException e) {
	    (new StringBuilder("getRecordingSearchList:Excpetion while checking "))
		    .append(e.getMessage());
	}

	// Reached when the cursor is null or after a caught SQLException.
	return null;
    }

    /**
     * Returns all rows of recording_table, read field for field as in searchRecordings; an empty
     * table gives an empty list, and a null cursor or a SQLException gives null.
     */
    public final List getRecordings() {

	// Newest end time first: rows ending at 2000 and 1000 come back in that order.
	final String ALLCH_ORDER_BY = "REC_END_TIME_UTC DESC";
	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	queryBuilder.setTables("recording_table");

	// Null projection, selection and grouping read every column of every row.
	Cursor cursor = queryBuilder.query(database, null, null, null, null, null, ALLCH_ORDER_BY);
	try {
	    if (cursor != null) {
		List recordingList;
		try {
		    recordingList = new ArrayList(cursor.getCount());

		    if (cursor.moveToFirst()) {
			do {
			    String recId = cursor.getString(cursor.getColumnIndex("REC_ID"));
			    String programName = cursor.getString(cursor.getColumnIndex("REC_NAME"));
			    int programId = cursor.getInt(cursor.getColumnIndex("REC_PROGRAM_ID"));
			    int conflicts = cursor.getInt(cursor.getColumnIndex("REC_CONFLICTS"));
			    int state = cursor.getInt(cursor.getColumnIndex("REC_STATE"));
			    String type = cursor.getString(cursor.getColumnIndex("REC_TYPE"));
			    String channelId = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_ID"));
			    long duration = cursor.getLong(cursor.getColumnIndex("REC_DURATION"));
			    String playUrl = cursor.getString(cursor.getColumnIndex("REC_PLAYABLE_URL"));
			    String channelname = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_NAME"));
			    long startTime = cursor.getLong(cursor.getColumnIndex("REC_START_TIME_UTC"));
			    long endTime = cursor.getLong(cursor.getColumnIndex("REC_END_TIME_UTC"));
			    long pStartTime = cursor.getLong(cursor.getColumnIndex("REC_PROG_START_TIME"));
			    long pEndTime = cursor.getLong(cursor.getColumnIndex("REC_PROG_END_TIME"));

			    Recording recObj = new Recording();
			    recObj.title = programName;// Program name
			    recObj.recordingId = recId; // RecID
			    recObj.channelId = channelId; // channel ID
			    recObj.conflicts = conflicts; // no of conflicts
			    recObj.status = state; // recording state
			    recObj.type = type; // Type of recording
			    recObj.programId = programId; // program ID
			    recObj.duration = duration;
			    recObj.playableUrl = playUrl;
			    recObj.startTime = startTime;
			    recObj.endTime = endTime;
			    recObj.channelName = channelname;
			    recObj.programStartTime = pStartTime;
			    recObj.programEndTime = pEndTime;
			    (new StringBuilder("--")).append(recObj);
			    recordingList.add(recObj);
			} while (cursor.moveToNext());
		    }
		    (new StringBuilder("getRecordingList()==> from DB Table has Size "))
			    .append(recordingList.size());
		} finally {
		    cursor.close();
		}
		return recordingList;
	    }

	} catch (SQLException e) {
	    (new StringBuilder("getRecordingList:Excpetion while checking "))
		    .append(e.getMessage());
	}
	return null;

    }

    /**
     * Returns the first recording whose REC_PROGRAM_ID equals programId, or null when nothing
     * matches or a SQLException occurs. Unlike the list reads, it leaves the channel name and the
     * program start and end times unset.
     */
    public final Recording getRecordingByProgramId(String programId) {

	String hselection = null;
	hselection = "REC_PROGRAM_ID" + "=?";

	// The id is bound as text, but the INTEGER affinity of REC_PROGRAM_ID makes SQLite compare
	// "42" numerically, so it still matches a stored 42.
	Cursor cursor = database.query("recording_table", null, hselection,
		new String[] { String.valueOf(programId) }, null, null, null);
	try {

	    // When several rows share the program id, only the first one the cursor yields is used.
	    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

		String recId = cursor.getString(cursor.getColumnIndex("REC_ID"));
		String programName = cursor.getString(cursor.getColumnIndex("REC_NAME"));
		int id = cursor.getInt(cursor.getColumnIndex("REC_PROGRAM_ID"));
		int conflicts = cursor.getInt(cursor.getColumnIndex("REC_CONFLICTS"));
		int state = cursor.getInt(cursor.getColumnIndex("REC_STATE"));
		String type = cursor.getString(cursor.getColumnIndex("REC_TYPE"));
		String channelId = cursor.getString(cursor.getColumnIndex("REC_CHANNEL_ID"));
		long duration = cursor.getLong(cursor.getColumnIndex("REC_DURATION"));
		String playUrl = cursor.getString(cursor.getColumnIndex("REC_PLAYABLE_URL"));
		long startTime = cursor.getLong(cursor.getColumnIndex("REC_START_TIME_UTC"));
		long endTime = cursor.getLong(cursor.getColumnIndex("REC_END_TIME_UTC"));

		Recording recObj = new Recording();

		recObj.title = programName;
		recObj.recordingId = recId;
		recObj.channelId = channelId; // channel ID
		recObj.conflicts = conflicts; // no of conflicts
		recObj.status = state; // recording state
		recObj.type = type; // Type of
				 // recording
		recObj.programId = id;
		recObj.duration = duration;
		recObj.playableUrl = playUrl;
		recObj.startTime = startTime;
		recObj.endTime = endTime;

		return recObj;
	    }

	} catch (SQLException e) {

	    (new StringBuilder("isRecordingExist:SQLException while checking "))
		    .append(e.getMessage());
	} finally {
	    // The cursor is closed here on every path, including the early return of the found
	    // recording.
	    if (cursor != null)
		cursor.close();
	}

	return null;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixdario.philipstvapp.services.WorkerQueue#start()
     */
    @Override
    public final void start() {
	// Each WorkerQueue method here only forwards to queue, so starting, stopping, posting,
	// clearing and checking whether it is alive all act on that pool.
	queue.start();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixdario.philipstvapp.services.WorkerQueue#stop()
     */
    @Override
    public final void stop() {
	queue.stop();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixdario.philipstvapp.services.WorkerQueue#post(java.lang.Runnable)
     */
    @Override
    public final void post(Runnable runnable) {
	queue.post(runnable);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixdario.philipstvapp.services.WorkerQueue#isAlive()
     */
    @Override
    public final boolean isAlive() {
	return queue.isAlive();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixdario.philipstvapp.services.WorkerQueue#clear()
     */
    @Override
    public final void clear() {
	queue.clear();
    }

    /**
     * Writes one recording keyed by REC_ID, holding only the channel id, program id, name, channel
     * name and start and end times. It first tries an insert; if the insert is ignored, it updates
     * the row with the same REC_ID, and that row's other columns keep their old values. It returns
     * false only when neither the insert nor the update touched a row.
     */
    public final boolean insertRecording(Recording recData, String chid) {
	try {
	    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("recording_table");

	    ContentValues rowValues;
	    long rowId;

	    rowValues = new ContentValues();
	    rowValues.put("REC_ID", recData.recordingId);
	    // The stored channel id is the chid argument, not recData.channelId.
	    rowValues.put("REC_CHANNEL_ID", chid);
	    rowValues.put("REC_PROGRAM_ID", recData.programId);

	    String progName = recData.title;
	    // A title that is null, empty or the text "null" (spaces ignored) is replaced by
	    // alternateName, so a title of " null " with alternateName "Match" stores "Match". isEmpty
	    // is checked first, so trim is never called on null.
	    if (TextUtils.isEmpty(progName) || "null".equals(progName.trim())) {
		progName = recData.alternateName;
	    }

	    // When the fallback is empty too, REC_NAME is left out, so an update keeps the stored name
	    // and a new row gets NULL.
	    if (!TextUtils.isEmpty(progName)) {
		rowValues.put("REC_NAME", progName);
	    }

	    // Likewise, a null channel name is left out, so an update does not erase a stored one.
	    if (recData.channelName != null) {
		rowValues.put("REC_CHANNEL_NAME", recData.channelName);
	    }

	    rowValues.put("REC_START_TIME_UTC", Long.valueOf(recData.startTime));
	    rowValues.put("REC_END_TIME_UTC", Long.valueOf(recData.endTime));

	    // With CONFLICT_IGNORE the call returns -1 instead of throwing when a row with this REC_ID
	    // already exists.
	    rowId = database.insertWithOnConflict("recording_table", null, rowValues,
		    SQLiteDatabase.CONFLICT_IGNORE);
	    if (rowId == -1L) {
		// The update count is folded into the same flag: 0L when at least one row changed, -1L
		// when none did.
		rowId = database.update("recording_table", rowValues, "REC_ID=?",
			new String[] { recData.recordingId }) > 0 ? 0L : -1L;
	    }
	    if (rowId == -1L) {
		(new StringBuilder("insertRecordingData:Failed to insert recID:"))
			.append(recData.recordingId).append(",name:")
			.append(recData.getDisplayName()).append(",chID")
			.append(recData.channelId);
		return false;
	    } else {
		return true;
	    }
	} catch (SQLException e) {
	    (new StringBuilder("insert recording:Error inserting details: ")).append(
		    e.getMessage());
	}

	// Reached only after a caught SQLException, which the caller therefore sees as success.
	return true;
    }

    /**
     * Writes every Recording from the iterable in one transaction using replace, so a row with the
     * same REC_ID is deleted and rewritten with all columns. A row that fails on its own does not
     * stop the loop. A SQLException skips setTransactionSuccessful, so every row written in this
     * call is rolled back. Every element must be a Recording, or the cast throws before commit.
     */
    public final void saveRecordings(Iterable iterator) {

	// Start a Transaction
	database.beginTransaction();

	try {
	    // Insert all the Recording to the Table
	    for (Iterator itr = iterator.iterator(); itr.hasNext();) {

		// Iterate till there are Recordings available
		Recording recObj = (Recording) itr.next();

		// Map the Values to the Database
		ContentValues rowValues = new ContentValues();

		rowValues.put("REC_ID", recObj.recordingId);
		// set program name
		String progName = recObj.title;
		// Same name fallback as insertRecording, but here REC_NAME is always written, so an empty
		// fallback stores it as given.
		if (TextUtils.isEmpty(progName) || "null".equals(progName.trim())) {
		    progName = recObj.alternateName;
		}

		rowValues.put("REC_NAME", progName);
		rowValues.put("REC_PROGRAM_ID", recObj.programId);
		rowValues.put("REC_CONFLICTS", recObj.conflicts);
		rowValues.put("REC_PROG_START_TIME", recObj.programStartTime);
		rowValues.put("REC_PROG_END_TIME", recObj.programEndTime);
		rowValues.put("REC_DURATION", recObj.duration);
		rowValues.put("REC_STATE", recObj.status);
		rowValues.put("REC_TYPE", recObj.type);
		rowValues.put("REC_PLAYABLE_URL", recObj.playableUrl);
		// save the channel id
		rowValues.put("REC_CHANNEL_ID", recObj.channelId);
		// save the channel name
		rowValues.put("REC_CHANNEL_NAME", recObj.channelName);
		rowValues.put("REC_START_TIME_UTC", Long.valueOf(recObj.startTime));
		rowValues.put("REC_END_TIME_UTC", Long.valueOf(recObj.endTime));

		long rowId;
		// SQLiteDatabase.replace catches its own SQLException and returns -1, so a bad row is only
		// skipped and the remaining rows still commit.
		rowId = database.replace("recording_table", null, rowValues);
		if (rowId == -1) {
		    (new StringBuilder("updateRecordingData:Failed to insert recID:"))
			    .append(recObj.recordingId)
			    .append(",name:").append(recObj.getDisplayName())
			    .append(",chID").append(recObj.channelId);
		}
	    }

	    // Marks the transaction for commit; without this, endTransaction in the finally rolls back
	    // everything written above.
	    database.setTransactionSuccessful();

	} catch (SQLException sqlEx) {

	    (new StringBuilder("updateRecordingData:Error inserting ALL Ch Data  details: "))
		    .append(sqlEx.getMessage());
	} finally {
	    // End the transaction
	    database.endTransaction();
	}

    }

    /**
     * @return the programs stored in the reminder table
     */
    public final List getReminderPrograms() {

	// Returns every reminder row as a ProgramInfo, and REC_LAST_ACCESS_TIME is not read. The
	// result is null when the cursor is null or a SQLException occurs before the list exists; an
	// exception during the row loop returns the rows read so far.
	List programsList = null;
	try {
	    SQLiteQueryBuilder queryBuilderProgram = new SQLiteQueryBuilder();
	    queryBuilderProgram.setTables("reminder_program_table");
	    Cursor cursorPrr = queryBuilderProgram.query(database, null, null, null, null, null, null);
	    if (cursorPrr != null) {
		programsList = new ArrayList(cursorPrr.getCount());
		if (cursorPrr.moveToFirst()) {
		    do {
			ProgramInfo programData = new ProgramInfo();
			long programStartTime = cursorPrr.getLong(cursorPrr
				.getColumnIndex("REC_UTC_START_TIME"));
			long programEndTime = cursorPrr.getLong(cursorPrr
				.getColumnIndex("REC_UTC_END_TIME"));
			programData.programId = cursorPrr.getInt(cursorPrr.getColumnIndex("REC_PROGRAM_ID"));
			// REC_PROGRAM_ALT_ID is a TEXT column read as an int, so SQLite converts it: "12"
			// gives 12 and text with no leading digits gives 0.
			programData.altId = cursorPrr.getInt(cursorPrr
				.getColumnIndex("REC_PROGRAM_ALT_ID"));
			programData.startTime = programStartTime;
			programData.scid = cursorPrr.getString(cursorPrr.getColumnIndex("REC_SCID"));
			programData.endTime = programEndTime;
			programData.title = cursorPrr.getString(cursorPrr.getColumnIndex("REC_TITLE"));
			programData.text = cursorPrr.getString(cursorPrr.getColumnIndex("REC_TEXT"));
			programData.series = cursorPrr.getString(cursorPrr.getColumnIndex("REC_SERIES"));
			programData.subtitle = cursorPrr.getString(cursorPrr.getColumnIndex("REC_SUBTITLE"));
			// The INTEGER column is read as a string here, so a stored 3 arrives as "3".
			programData.seriesNumber = cursorPrr.getString(cursorPrr
				.getColumnIndex("REC_SERIES_NUMBER"));
			programData.seriesCount = cursorPrr.getInt(cursorPrr
				.getColumnIndex("REC_SERIES_COUNT"));
			programData.nature = cursorPrr.getString(cursorPrr.getColumnIndex("REC_NATURE"));
			programsList.add(programData);
		    } while (cursorPrr.moveToNext());
		}
		// The cursor is closed only after the loop finishes normally.
		cursorPrr.close();
	    }
	} catch (SQLException e) {

	    (new StringBuilder(
		    "getProgramData:Exception while trying to read display name form DB:"))
		    .append(e.getMessage());
	}

	// Either null or the list built above, which is empty when the table has no rows.
	return programsList;

    }
}
