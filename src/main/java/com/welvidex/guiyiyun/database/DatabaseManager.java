/*
 * Wraps a DatabaseHelper for one user's database file. It inserts call records, queries them by a
 * file-path prefix, and deletes each record together with the file its path column names. The
 * helper opens the database on the first getWritableDatabase or getReadableDatabase call, and it
 * stays open until close(). The caller owns the Cursor returned by getConsultRecord and must close
 * it.
 */
package com.welvidex.guiyiyun.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.welvidex.guiyiyun.database.tables.ConsultRecord;

import java.io.File;
import java.util.Date;
import java.util.Set;

/**
 *    数据库管理
 */
public class DatabaseManager {


    /**
     * This is the single helper for this user's database file, and close() releases it.
     */
    private DatabaseHelper helper;


    public DatabaseManager(Context context, String userName) {
        // Each user gets a separate file, so user "u1" maps to "Gophar_u1.db".
        helper = new DatabaseHelper(context, "Gophar_" + userName + ".db", null);
    }

    public void close() {
        helper.close();
    }


    /**
     * 添加通话记录
     *
     * @param startTime
     * @param timeLong
     * @param date
     */
    public void addConsultRecord(Date startTime, long timeLong, String date) {

        ContentValues values = new ContentValues();
        // The start time is stored as epoch milliseconds, and startTime must not be null.
        values.put(ConsultRecord.START_TIME, startTime.getTime());
        values.put(ConsultRecord.TIME_LONG, timeLong);
        values.put(ConsultRecord.DATA, date);
        SQLiteDatabase database = helper.getWritableDatabase();
        database.insert(ConsultRecord.TABLE_NAME, null, values);

    }

    /**
     * 读取通话记录
     *
     * @param context
     * @param userName
     * @return
     */
    public Cursor getConsultRecord(Context context, String userName) {
        String columns[] = {ConsultRecord._ID, ConsultRecord.START_TIME, ConsultRecord.TIME_LONG, ConsultRecord.DATA};
        SQLiteDatabase database = helper.getReadableDatabase();
        // A row matches only when its stored path starts with the user's subfolder of the app's
        // external music directory. For example, ".../Music/u1" becomes the LIKE pattern
        // ".../Music/u1%".
        String dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        dir += "/" + userName;
        return database.query(ConsultRecord.TABLE_NAME, columns, "_data like ?", new String[]{dir + '%'}, null, null, null);

    }

    /**
     * 删除通话记录
     *
     * @param recordId
     */
    public void deleteConsultRecord(long recordId) {

        String columns[] = {ConsultRecord._ID, ConsultRecord.DATA};

        SQLiteDatabase database = helper.getReadableDatabase();

        Cursor cursor = database.query(ConsultRecord.TABLE_NAME, columns, ConsultRecord._ID + "=?", new String[]{String.valueOf(recordId)}, null, null, null);
        // The row's stored path is read first so that its file on disk can be removed before the
        // row itself is deleted. An empty path skips the file step.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String date = cursor.getString(cursor.getColumnIndex(ConsultRecord.DATA));
            if (!TextUtils.isEmpty(date)) {
                File file = new File(date);
                file.delete();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The row is deleted whether or not a file existed. An id with no row deletes nothing.
        database.delete(ConsultRecord.TABLE_NAME, "_id=?", new String[]{String.valueOf(recordId)});

    }

    /**
     * 删除通话记录
     *
     * @param recordsIds
     */
    public void deleteConsultRecord(Set<Long> recordsIds) {
        // A null set is rejected, while an empty set does nothing.
        if (recordsIds == null) {
            throw new IllegalArgumentException("ids ==null");
        }
        // Each id gets its own query and delete. There is no shared transaction, so a failure part
        // way through leaves the earlier deletions in place.
        for (Long recordId : recordsIds) {
            deleteConsultRecord(recordId);
        }


    }
}
