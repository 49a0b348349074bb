/*
 * Wraps reads and writes of the Favorate table for favourite videos. Callers get an instance from
 * getInstance, call open to obtain the writable database, use the insert, delete and query
 * methods, then call close. Those methods all use the database field set by open, so open must
 * come first. Inserting an id that already exists refreshes only its stored time, and
 * getAllLikedVideo returns rows newest first.
 */
package com.drarenex.videoplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public class FavouriteVideoSqliteUtility {

    private SQLiteDatabase database;
    private FavouriteVideoSqliteHelper dbHelper;
    private String[] allColumns = {FavouriteVideoSqliteHelper.COLUMN_ID,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_NAME,
            FavouriteVideoSqliteHelper.COLUMN_STREAM_URL};
    /**
     * This order fixes the indices cursorToFav reads: 0 id, 1 name, 2 time, 3 thumbnail, 4 URL, 5
     * subtitle path.
     */
    private String[] favAllColumInfo = {FavouriteVideoSqliteHelper.COLUMN_ID, FavouriteVideoSqliteHelper.FAV_NAME, FavouriteVideoSqliteHelper.FAV_TIME, FavouriteVideoSqliteHelper.FAV_THUMBURL, FavouriteVideoSqliteHelper.FAV_URL, FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH};

    private FavouriteVideoSqliteUtility(Context context) {
        dbHelper = new FavouriteVideoSqliteHelper(context);
    }

    /**
     * Each call builds a new utility with its own helper from the application context, and returns
     * null if construction throws.
     */
    public static FavouriteVideoSqliteUtility getInstance() {
        try {
            return new FavouriteVideoSqliteUtility(VideoPlayerApplication.getContext());
        }catch (Exception e){
            return null;
        }
    }

    public void open() throws SQLException {
        // On first use, getWritableDatabase creates or upgrades the schema through the helper, and
        // it may throw SQLException.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void insertLikedVideo(FavouriteVideoData likedVideo) {
        // Starting at -1 means that when the row is already present and the insert is skipped,
        // control falls into the update branch below.
        long result = -1;
        if (!isPresent(likedVideo.getId(), FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE)) {
            ContentValues values = new ContentValues();
            values.put(FavouriteVideoSqliteHelper.COLUMN_ID, likedVideo.getId());
            values.put(FavouriteVideoSqliteHelper.FAV_NAME, likedVideo.getName());
            values.put(FavouriteVideoSqliteHelper.FAV_THUMBURL, likedVideo.getThumbUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_URL, likedVideo.getUrl());
            values.put(FavouriteVideoSqliteHelper.FAV_TIME, likedVideo.getInsertedTime());
            values.put(FavouriteVideoSqliteHelper.FAV_SUBTITLE_PATH, likedVideo.getSubTitlePath());
            result = database.insert(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, null, values);
        }
        // A negative result covers both an existing id and a failed insert, and either way only
        // the stored time is updated. Example: liking video 7 twice inserts it once, and the
        // second call sets its time to the newer value.
        if (result < 0) {
            updateFav(likedVideo);

        }
    }

    private boolean isPresent(long id, String tableName) {
        try {
            // Checks for the id with a bound parameter. Any error, such as an unopened database,
            // is logged and reported as absent.
            Cursor cursor = database.rawQuery("select 1 from " + tableName + " where " + FavouriteVideoSqliteHelper.COLUMN_ID + "=?", new String[] {Long.toString(id)});
            boolean exists = (cursor.getCount() > 0);
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    private void updateFav(FavouriteVideoData likedVideo) {

        ContentValues args = new ContentValues();
        args.put(FavouriteVideoSqliteHelper.FAV_TIME, likedVideo.getInsertedTime());
        // Only FAV_TIME changes; name, URL, thumbnail and subtitle path keep their first stored
        // values.
        String whereClause = FavouriteVideoSqliteHelper.COLUMN_ID + " LIKE ?";
        String[] whereArgs = new String[] { String.valueOf(likedVideo.getId()) };
        database.update(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, args, whereClause, whereArgs);
    }

    public void deleteLiked(FavouriteVideoData likedVideo) {
        long id = likedVideo.getId();
        database.delete(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, FavouriteVideoSqliteHelper.COLUMN_ID + " = " + id, null);

    }

    public ArrayList<FavouriteVideoData> getAllLikedVideo() {
        try {
            ArrayList<FavouriteVideoData> favouriteData= new ArrayList<>();
            // Sorting by FAV_TIME descending puts the most recently liked or re-liked video first.
            Cursor cursor = database.query(FavouriteVideoSqliteHelper.TABLE_NAME_FAVORATE, favAllColumInfo, null, null, null, null, FavouriteVideoSqliteHelper.FAV_TIME+" DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A row that fails to map is skipped, so the list can be shorter than the table. A
                // failure of the query itself returns null rather than an empty list.
                try {
                    FavouriteVideoData fav = cursorToFav(cursor);
                    favouriteData.add(fav);
                } catch (Exception e) {
                }
                cursor.moveToNext();
            }
            cursor.close();
            return favouriteData;
        }catch (Exception e){
            return null;
        }
    }

    private FavouriteVideoData cursorToFav(Cursor cursor) {
        // These indices follow the order of favAllColumInfo, so changing that array means changing
        // these reads too.
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        long insertedtime = cursor.getLong(2);
        String thumburl = cursor.getString(3);
        String url = cursor.getString(4);
        String subTitlePath = cursor.getString(5);
        return new FavouriteVideoData(id, name, thumburl, url, insertedtime, subTitlePath);
    }

}
