/*
 * Static helpers that run CREATE or DROP TABLE statements on a given database. They absorb any
 * SQLException, so callers get no signal when a statement fails.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseTableHelper {

    private final static String TAG = DatabaseTableHelper.class.getSimpleName();

    /**
     * sqlQuery is executed as-is, so it must be one complete statement.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase, String sqlQuery) {
        try {
            sqLiteDatabase.execSQL(sqlQuery);
        } catch (SQLException e) {
            new StringBuilder().append("table creation failed:").append(e.getMessage()).append(", Query:").append(sqlQuery);
        }
    }

    public static void dropTable(SQLiteDatabase sqLiteDatabase, String TableName) {
        try {
            // IF EXISTS makes dropping an absent table a no-op. The name is concatenated unquoted,
            // so it must be a plain table identifier.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TableName);
        } catch (SQLException e) {
            new StringBuilder().append("table deletion failed:").append(e.getMessage()).append(", Query:").append(TableName);
        }

    }
}
