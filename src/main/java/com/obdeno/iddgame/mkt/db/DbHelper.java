/*
 * Creates and opens the app's SQLite database, which holds the login-history table dd_user_table.
 * Callers share one helper per process, obtained through getInstance().
 */
package com.obdeno.iddgame.mkt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建（登录历史表 dd_user_table）
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ddgamemtk.db";
    private static DbHelper mInstance;

    private DbHelper(Context context) {
        // Private, so every caller goes through getInstance(); the schema version passed is 1.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the process-long singleton never holds on to an
            // Activity.
            mInstance = new DbHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The column names come from
        // LoginHistoryColumn, and the id is an autoincrementing primary key.
        db.execSQL("CREATE TABLE dd_user_table (" + LoginHistoryColumn.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LoginHistoryColumn.NAME + " TEXT, " + LoginHistoryColumn.PWD + " TEXT, "
                + LoginHistoryColumn.PWD_COUNT + " INTEGER, " + LoginHistoryColumn.DATE + " TEXT)");
    }

    /**
     * This is only reached for a version above 1. It changes nothing, so the table would stay as
     * first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
