// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.DbHelper (not in the tree,
// can't be had), written from UTESQLOperate, which reads and writes its tables.
package com.yc.peddemo.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database. It holds the shared tables UTESQLOperate reads without creating
 * them; the per-day tables (step_table_, sleep_table_, rate_table_ + yyyyMMdd) are created by
 * UTESQLOperate when it first writes them.
 */
class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yc_pedometer.db";
    private static final int DATABASE_VERSION = 1;

    private static DbHelper instance;

    static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists step_total_table(id integer primary key,"
                + "date text,step integer,calories integer,distance real,sport_time integer)");
        db.execSQL("create table if not exists sleep_total_table(id integer primary key,"
                + "date text,time integer)");
        db.execSQL("create table if not exists refresh_table(id integer primary key,"
                + "refresh_last_minute integer,refresh_current_minute integer,"
                + "refresh_minute_distance integer,refresh_steps_distance integer,"
                + "distance integer,calories integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
