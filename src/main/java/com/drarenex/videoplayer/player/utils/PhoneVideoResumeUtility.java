package com.drarenex.videoplayer.player.utils;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;

/**
 * The folder being played and the saved playback position of each local video, kept in the
 * application's default preferences under the video's path.
 */
public class PhoneVideoResumeUtility {

    private static final String RESUME_POS_PREFIX = "PhoneVideoResumeUtility.resume_pos:";

    /**
     * The folder whose list the player goes through; set by StartActivityUtility.
     */
    public static VideoCollectionData smCurMediaItem;

    public static long getResumePos(String path) {
        return VideoPlayerApplication.getLong(RESUME_POS_PREFIX + path, 0);
    }

    public static void saveResumePos(String path, long position) {
        VideoPlayerApplication.putLong(RESUME_POS_PREFIX + path, position);
    }

    public static void removeResumePos(String path) {
        if (VideoPlayerApplication.getDefaultPref() != null) {
            VideoPlayerApplication.getDefaultPref().edit().remove(RESUME_POS_PREFIX + path).apply();
        }
    }
}
