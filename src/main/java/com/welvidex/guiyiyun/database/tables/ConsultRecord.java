/*
 * Holds the table and column names that DatabaseHelper's schema and DatabaseManager's queries
 * share.
 */
package com.welvidex.guiyiyun.database.tables;

/**
 *    通话记录表
 */
public class ConsultRecord {
    public static final String TABLE_NAME = "ConsultRecord";
    public static final String _ID = "_id";
    public static final String START_TIME = "startTime";
    public static final String TIME_LONG = "timeLong";
    public static final String DATA = "_data";


}
