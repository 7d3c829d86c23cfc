/*
 * Names the Apps table and its three columns and builds the SQL that DBHelper runs to create it;
 * _id is an integer primary key and pkg may not be null.
 */
package com.taltazo.myorganizer.data;

public class DBTableApps {
    public static final String TABLE_NAME = "Apps";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PACKAGE = "pkg";
    public static final String COLUMN_COLLECTIONS = "collections";

    public static final String CREATE_APPS_TABLE =
            "create table if not exists " + TABLE_NAME +
            "(" +
            COLUMN_ID + " integer primary key," +
            COLUMN_PACKAGE + " string not null, " +
                COLUMN_COLLECTIONS + " string); ";
}
