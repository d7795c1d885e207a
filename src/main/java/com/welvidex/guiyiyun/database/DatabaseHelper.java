/*
 * Creates the per-user SQLite database file and its one consult-record table at schema version 1.
 * DatabaseManager builds the helper with a file name derived from the user name, and all reads and
 * writes go through it.
 */
package com.welvidex.guiyiyun.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvidex.guiyiyun.database.tables.ConsultRecord;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context, String dbFullName, SQLiteDatabase.CursorFactory factory) {
        super(context, dbFullName, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The table has an auto-increment id, two non-null integer columns for the start time and
        // the duration, and a non-null text column that holds a file path.
        String sql = String.format("create table %s (%s integer primary key autoincrement," +
                "%s integer not null," +
                "%s integer not null," +
                "%s text not null) ", ConsultRecord.TABLE_NAME, ConsultRecord._ID,
                ConsultRecord.START_TIME, ConsultRecord.TIME_LONG, ConsultRecord.DATA);

        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "创建数据库失败");
            // The exception is logged and then rethrown so that opening the database fails, rather
            // than going on without the table.
            throw e;
        }
    }

    /**
     * DATABASE_VERSION is 1, so there is no earlier schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
