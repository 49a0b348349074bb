package com.drarenex.videoplayer.player.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One folder of videos. It travels in Intents, so it is Serializable.
 */
public class VideoCollectionData implements Serializable {

    private final String mVideoFolderName;
    private final ArrayList<PhoneVideoFileData> mVideoList;
    private final long mLastModified;
    private int mNoOfVideos;

    public VideoCollectionData(String videoFolderName, ArrayList<PhoneVideoFileData> videoList, long lastModified) {
        mVideoFolderName = videoFolderName;
        mVideoList = videoList;
        mLastModified = lastModified;
        setNoOfVideos();
    }

    public ArrayList<PhoneVideoFileData> getVideoList() {
        return mVideoList;
    }

    public String getVideoFolderName() {
        return mVideoFolderName;
    }

    public int getNoOfVideos() {
        return mNoOfVideos;
    }

    /**
     * Recounts the videos of the list.
     */
    public void setNoOfVideos() {
        mNoOfVideos = mVideoList != null ? mVideoList.size() : 0;
    }

    /**
     * The count shown under the folder name, recounted first when isRecount is true.
     */
    public String getNoOfVideosTxt(boolean isRecount) {
        if (isRecount) {
            setNoOfVideos();
        }
        return mNoOfVideos == 1 ? "1 Video" : mNoOfVideos + " Videos";
    }

    /**
     * The path the folder's thumbnail is made from: its first video.
     */
    public String getPath() {
        return mVideoList != null && !mVideoList.isEmpty() ? mVideoList.get(0).getPath() : null;
    }

    public long getLastModified() {
        return mLastModified;
    }

    /**
     * Folder name and last-modified time make a folder, so a probe without a list and a copy
     * returned from another screen both match it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoCollectionData)) {
            return false;
        }
        VideoCollectionData other = (VideoCollectionData) obj;
        return mLastModified == other.mLastModified && mVideoFolderName != null
                && mVideoFolderName.equals(other.mVideoFolderName);
    }

    @Override
    public int hashCode() {
        return (mVideoFolderName != null ? mVideoFolderName.hashCode() : 0) * 31 + (int) mLastModified;
    }
}
