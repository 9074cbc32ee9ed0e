/*
 * Stores companion-screen registrations in an SQLite table. It also acts as a worker queue by
 * forwarding start, stop, post, isAlive and clear to an internal ManagedThreadPool. The database
 * opens in writable mode while the object is built, so table creation or upgrade happens then.
 * Each insertRegistration call runs its write inside a transaction.
 */
package com.ixdario.philipstvapp.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdario.philipstvapp.request.PairingPrompt;
import com.ixdario.philipstvapp.services.DatabaseTableHelper;
import com.ixdario.philipstvapp.services.ManagedThreadPool;
import com.ixdario.philipstvapp.services.WorkerQueue;

public class CompanionDatabase extends SQLiteOpenHelper implements WorkerQueue {
    private static final String TAG = CompanionDatabase.class.getSimpleName();

    private final WorkerQueue workerQueue = new ManagedThreadPool(TAG, 256);
    /**
     * Field initializers run after the SQLiteOpenHelper constructor returns, so the name and
     * version are already set when this opens the database.
     */
    public final SQLiteDatabase database = getWritableDatabase();

    public CompanionDatabase(Context context) {
        super(context, "companion_screen_database", null, 1);
    }

    public final boolean insertRegistration(PairingPrompt paramCompanionScreenRegistrationData) {
        boolean result = false;
        this.database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("CS_DEVICE_ID", (paramCompanionScreenRegistrationData.deviceId));
            contentValues.put("CS_GCM_DEVICE_TOKEN", (paramCompanionScreenRegistrationData.registrationId));
            contentValues.put("CS_DEVICE_FRIENDLY_NAME", (paramCompanionScreenRegistrationData.friendlyName));
            contentValues.put("CS_TV_SERIAL_NUMBER", (paramCompanionScreenRegistrationData.tvSerialNumber));

            // replace only overwrites a row that conflicts on a unique key; the sole one here is
            // CS_REG_ID, which is not supplied, so each successful call stores a new
            // autoincremented row.
            if (this.database.replace("companion_screen_registration_table", null, contentValues) != -1L) {
                new StringBuilder("insertCompanionScreenRegistrationData() companionScreenRegistrationData:").append(paramCompanionScreenRegistrationData.toString());
            } else {
                new StringBuilder("Error while insertCompanionScreenRegistrationData() companionScreenRegistrationData:Info:").append(paramCompanionScreenRegistrationData);

            }
            result = true ;
            // Marking success before endTransaction in finally makes the write commit; when an
            // SQLException skips this, endTransaction rolls it back and false is returned.
            this.database.setTransactionSuccessful();
            return result;
        } catch (SQLException sqlExp) {
            result = false ;
            return result ;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        DatabaseTableHelper.createTable(paramSQLiteDatabase, "CREATE TABLE IF NOT EXISTS companion_screen_registration_table(CS_REG_ID INTEGER PRIMARY KEY AUTOINCREMENT, CS_DEVICE_ID TEXT,CS_GCM_DEVICE_TOKEN CHAR(128),CS_DEVICE_FRIENDLY_NAME TEXT,CS_TV_SERIAL_NUMBER TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table and all stored registrations, then recreates it empty
        // through onCreate.
        DatabaseTableHelper.dropTable(paramSQLiteDatabase, "companion_screen_registration_table");
        onCreate(paramSQLiteDatabase);
    }

    @Override
    public final void start() {
        this.workerQueue.start();
    }

    @Override
    public final void stop() {
        this.workerQueue.stop();
    }

    @Override
    public final void post(Runnable paramRunnable) {
        this.workerQueue.post(paramRunnable);
    }

    @Override
    public final boolean isAlive() {
        return this.workerQueue.isAlive();
    }

    @Override
    public final void clear() {
        this.workerQueue.clear();
    }
}
