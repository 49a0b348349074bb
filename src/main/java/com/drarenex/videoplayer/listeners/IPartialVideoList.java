/*
 * Receives a partial batch of phone videos and returns a boolean to the caller.
 */
package com.drarenex.videoplayer.listeners;

import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

public interface IPartialVideoList {
    boolean onVideoObtained(ArrayList<PhoneVideoFileData> videoResult);
}
