/*
 * Receives a list of videos found on the device; isFinal marks the last delivery.
 */
package com.drarenex.videoplayer.listeners;

import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;

import java.util.ArrayList;

public interface IVideosInPhoneListener {

    void onPhoneVideoList(ArrayList<PhoneVideoFileData> videoCollectionList, boolean isFinal);
}
