/*
 * Immutable record of a favourite video (id, name, thumbnail, URL, insertion time, subtitle path),
 * with a factory that builds one from a phone video file entry.
 */
package com.drarenex.videoplayer.player.entity;

/**
 * class used to store favourite item data
 */
public class FavouriteVideoData {
    private int mId;
    private String mName, mThumbUrl, mUrl, mSubTitlePath;
    private long mInsertedTime;

    public FavouriteVideoData(int id, String name, String thumbUrl, String url, long insertedTime, String subTitlePath) {
        mId = id;
        mName = name;
        mThumbUrl = thumbUrl;
        mUrl = url;
        mInsertedTime = insertedTime;
        mSubTitlePath = subTitlePath;
    }

    /**
     * The id is the path's hash code, so the same path yields the same id, and the path serves as
     * both thumbnail and URL; any exception, such as a null path, makes it return null.
     */
    public static FavouriteVideoData getFavItem(PhoneVideoFileData videoElement) {
        try {
            return new FavouriteVideoData(videoElement.getPath().hashCode(), videoElement.getName(), videoElement.getPath(), videoElement.getPath(), System.currentTimeMillis(), videoElement.getSubTitlePath());
        } catch (Exception e) {
        }
        return null;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getInsertedTime() {
        return mInsertedTime;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

}
