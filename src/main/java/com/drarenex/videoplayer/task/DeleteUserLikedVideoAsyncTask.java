/*
 * Deletes each favourite passed to execute, opening the database first and closing it after the
 * last one.
 */
package com.drarenex.videoplayer.task;

import android.os.AsyncTask;

import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;

/**
 * Removes favourites off the UI thread.
 */
public class DeleteUserLikedVideoAsyncTask extends AsyncTask<FavouriteVideoData, Void, Void> {

    private final FavouriteVideoSqliteUtility mFavouriteVideoSqliteUtility;

    public DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility favouriteVideoSqliteUtility) {
        mFavouriteVideoSqliteUtility = favouriteVideoSqliteUtility;
    }

    @Override
    protected Void doInBackground(FavouriteVideoData... favouriteVideoData) {
        // One open and one close cover the whole batch rather than each item.
        mFavouriteVideoSqliteUtility.open();
        for (FavouriteVideoData data : favouriteVideoData) {
            mFavouriteVideoSqliteUtility.deleteLiked(data);
        }
        mFavouriteVideoSqliteUtility.close();
        return null;
    }
}
