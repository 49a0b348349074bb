/*
 * Receives video folder collections; isEnd tells whether this delivery is the last.
 */
package com.drarenex.videoplayer.listeners;

import com.drarenex.videoplayer.player.entity.VideoCollectionData;

import java.util.ArrayList;

public interface IVideoDirectoryListener {
    void setDirectoryData(ArrayList<VideoCollectionData> collectionDataList, boolean isEnd);
}
