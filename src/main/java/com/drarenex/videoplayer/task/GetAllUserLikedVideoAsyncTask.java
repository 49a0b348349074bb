/*
 * Loads all favourites in the background and passes the list to the listener on the UI thread.
 */
package com.drarenex.videoplayer.task;

import android.os.AsyncTask;

import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.listeners.ILikedDBListener;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;

import java.util.ArrayList;

/**
 * Reads every favourite off the UI thread and hands the list to the listener on the UI thread.
 */
public class GetAllUserLikedVideoAsyncTask extends AsyncTask<Void, Void, ArrayList<FavouriteVideoData>> {

    private final ILikedDBListener mLikedDBListener;
    private final FavouriteVideoSqliteUtility mFavouriteVideoSqliteUtility;

    public GetAllUserLikedVideoAsyncTask(ILikedDBListener likedDBListener, FavouriteVideoSqliteUtility favouriteVideoSqliteUtility) {
        mLikedDBListener = likedDBListener;
        mFavouriteVideoSqliteUtility = favouriteVideoSqliteUtility;
    }

    @Override
    protected ArrayList<FavouriteVideoData> doInBackground(Void... voids) {
        mFavouriteVideoSqliteUtility.open();
        // The database is closed before the list is returned, so the list must not depend on an
        // open database.
        ArrayList<FavouriteVideoData> likedVideos = mFavouriteVideoSqliteUtility.getAllLikedVideo();
        mFavouriteVideoSqliteUtility.close();
        return likedVideos;
    }

    @Override
    protected void onPostExecute(ArrayList<FavouriteVideoData> likedVideos) {
        // onPostExecute runs on the UI thread, so the listener may update views directly.
        mLikedDBListener.onUserLikedDataObtained(likedVideos);
    }
}
