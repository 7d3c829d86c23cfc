/*
 * Opens the Organizer.db SQLite database and creates the Apps table defined in DBTableApps; the
 * constructor is private, so instances can only be made from inside this class.
 */
package com.taltazo.myorganizer.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Organizer.db";

    private DBHelper(Context ctxt) {
        super(ctxt, DATABASE_NAME, null, DATABASE_CURRENT_VERSION);
    }

    private static int DATABASE_VERSION_1 = 1;
    private static final int DATABASE_CURRENT_VERSION = DATABASE_VERSION_1;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DBTableApps.CREATE_APPS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The create statement uses if not exists, so rerunning it on upgrade leaves an existing
        // table untouched.
        sqLiteDatabase.execSQL(DBTableApps.CREATE_APPS_TABLE);
    }
}
