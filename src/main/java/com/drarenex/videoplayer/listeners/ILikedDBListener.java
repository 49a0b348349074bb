/*
 * Callback receiving the list of liked videos loaded from the favourites table.
 */
package com.drarenex.videoplayer.listeners;

import com.drarenex.videoplayer.player.entity.FavouriteVideoData;

import java.util.ArrayList;

public interface ILikedDBListener {
    void onUserLikedDataObtained(ArrayList<FavouriteVideoData> likedVideos);
}
