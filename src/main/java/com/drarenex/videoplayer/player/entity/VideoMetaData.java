/*
 * Holds the duration, dimension and size of one video as ready-made display strings, set once in
 * the constructor and read through getters.
 */
package com.drarenex.videoplayer.player.entity;

/**
 * What the details screen shows of one video.
 */
public class VideoMetaData {

    private final String mVideoDuration;
    private final String mVideoDimension;
    private final String mFileSize;

    public VideoMetaData(String videoDuration, String title, String fileType, String videoDimension, String fileSize) {
        mVideoDuration = videoDuration;
        mVideoDimension = videoDimension;
        mFileSize = fileSize;
    }

    public String getVideoDuration() {
        return mVideoDuration;
    }

    public String getVideoDimension() {
        return mVideoDimension;
    }

    public String getFileSize() {
        return mFileSize;
    }
}
