package com.drarenex.videoplayer.player.entity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;

import java.util.HashMap;

/**
 * Class created for passing link datas
 */
public class LiveVideoUrlData {
    private final HashMap<String, String> tokenHeaders;
    private final Bundle playerHeader;
    private HashMap<String, String> header, keyValue;
    private int mAdmobAdType, mAdmobAdPosition, mAdmobRewaredAdDelay, mAdmobBannerAdDelay;

    /**
     * @param keyValue      key value pairs for the link
     * @param header        header to access the link
     * @param tokenHeaders  header for calling token video
     * @param playerHeader  additional params to pass for play data
     */
    public LiveVideoUrlData(HashMap<String, String> keyValue, @NonNull HashMap<String, String> header,
                            @NonNull HashMap<String, String> tokenHeaders, @Nullable Bundle playerHeader) {
        // The maps are stored as passed, not copied, so later changes by the caller show up here.
        this.header = header;
        this.keyValue = keyValue;
        this.tokenHeaders = tokenHeaders;
        this.playerHeader = playerHeader;
        /* get values for admob */
        if(keyValue != null) {
            mAdmobAdType = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(keyValue.get("adm-typ"), -1);
            mAdmobAdPosition = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(keyValue.get("adm-pos"), -1);
            mAdmobRewaredAdDelay = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(keyValue.get("adm-rwd-dly"), -1);
            mAdmobBannerAdDelay = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(keyValue.get("adm-ban-dly"), -1);
        }
    }

    /**
     * add header information to play
     *
     * @param key   key to set
     * @param value value
     */
    public void putHeader(String key, String value) {
        // Null or empty keys and values are silently ignored, so this method cannot clear a
        // header.
        if (key != null && value != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            header.put(key, value);
        }
    }

    /**
     * Add key value
     *
     * @param key   key to set
     * @param value value
     */
    public void putKeyValue(String key, String value) {
        if (key != null && value != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // Follows the same filtering as putHeader.
            keyValue.put(key, value);
        }
    }

    /**
     * add header information to play
     *
     * @return header information
     */
    public HashMap<String, String> getHeader() {
        // Returns the stored map itself, so changes the caller makes affect this object.
        return header;
    }

    /**
     * @return hold key value string
     */
    public HashMap<String, String> getKeyValue() {
        return keyValue;
    }

    /**
     * @return tokenHeaders hold string to get access url header
     */
    public HashMap<String, String> getTokenHeaders() {
        return tokenHeaders;
    }

    /**
     * get value from key string
     *
     * @param key to get value
     * @return value string to play video
     */
    public String getValue(String key) {
        // Returns null for a null key or a missing map instead of throwing.
        return keyValue != null && key != null ? keyValue.get(key) : null;
    }

    /**
     * Get player header
     */
    public Bundle getPlayerHeader() {
        return playerHeader;
    }

    /**
     * Get admob ad position
     *
     * @return integer value to hold ad position
     */
    public int getAdmobAdPosition() {
        return mAdmobAdPosition;
    }

    /**
     * Admob ad type
     *
     * @return integer value to hold ad type
     */
    public int getAdmobAdType() {
        return mAdmobAdType;
    }

    /**
     * @return delay value for rewarded ad
     */
    public int getAdmobRewaredAdDelay() {
        return mAdmobRewaredAdDelay;
    }

    /**
     * @return delay value for banner ad
     */
    public int getAdmobBannerAdDelay() {
        return mAdmobBannerAdDelay;
    }

}
