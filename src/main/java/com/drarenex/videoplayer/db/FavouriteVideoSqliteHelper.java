/*
 * Defines and creates the SQLite schema: a comments table plus Favorate and History tables with
 * identical columns for video name, time, thumbnail URL, URL and subtitle path. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when DATABASE_VERSION rises. The upgrade drops all
 * three tables and recreates them, discarding every stored favourite and history row.
 */
package com.drarenex.videoplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouriteVideoSqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_COMMENTS = "comments";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_STREAM_NAME = "stream_name";
    public static final String COLUMN_STREAM_URL = "stream_url";

    // favourites
    public static final String TABLE_NAME_FAVORATE = "Favorate";
    public static final String FAV_NAME = "NAME";
    public static final String FAV_TIME = "favouratetime";
    public static final String FAV_THUMBURL = "THUMBURL";
    public static final String FAV_URL = "URL";
    public static final String FAV_SUBTITLE_PATH = "FAV_SUBTITLE_PATH";

    //history
    public static final String TABLE_NAME_HISTORY = "History";
    private static final String DATABASE_NAME = "commments.db";
    /**
     * Raising this number runs onUpgrade on the next open, which wipes all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_COMMENTS + "( " + COLUMN_ID
            + " int primary key, " + COLUMN_STREAM_NAME
            + " text not null, " + COLUMN_STREAM_URL + " text not null);";
    /**
     * The id column is declared "int primary key", not INTEGER PRIMARY KEY, so SQLite does not
     * alias it to rowid. Callers must supply the id themselves, and inserting a duplicate id fails
     * the insert.
     */
    private static final String CREATE_FAV = "create table " + TABLE_NAME_FAVORATE + "( " + COLUMN_ID + " int primary key, " + FAV_NAME + " text not null, " + FAV_TIME + " long, " + FAV_THUMBURL + " text, " + FAV_URL + " text not null, " + FAV_SUBTITLE_PATH + " text);";
    /**
     * History uses exactly the favourite columns and types, so the same column list and index
     * order describe both tables.
     */
    private static final String CREATE_HISTORY = "create table " + TABLE_NAME_HISTORY + "( " + COLUMN_ID + " int primary key, " + FAV_NAME + " text not null, " + FAV_TIME + " long, " + FAV_THUMBURL + " text, " + FAV_URL + " text not null, " + FAV_SUBTITLE_PATH + " text);";

    public FavouriteVideoSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(CREATE_FAV);
        database.execSQL(CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FAVORATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_HISTORY);
        onCreate(db);
    }

}
