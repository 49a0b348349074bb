/*
 * Keeps a lazily built in-memory map of player and browser settings, loaded once from the default
 * SharedPreferences plus the application's own preference store for the sort type. Every getter
 * reads only this map and falls back to a default when a key is missing or has the wrong type. The
 * boolean setters and updateScreenRotation change only the map, setSortBy writes to both the map
 * and the store, and updatePrefScreenRotation writes only the store. clear() drops the map so that
 * the next read reloads it from storage.
 */
package com.drarenex.videoplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarenex.videoplayer.VideoPlayerApplication;

import java.util.HashMap;

public class Settings {
	public static final String KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS = "switch_pref_include_videos_in_nomedia";	
	public static final String KEY_RESUME_VIDEO_LAST_PLAYED = "switch_pref_resume_video_plaback";
	public static final String KEY_SWITCH_VIDEO_SCREEN_ORIENTATION = "list_pref_player_screen_rotation";	

	public static final int SCREEN_ORIENTATION_FULL_SENSOR = 1;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
	public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 3;

	/**
	 * Keys of the in-memory map. Only SORT_TYPE is also used as a key in a preference store.
	 */
	private static final String INCLUDE_NO_MEDIA = "INCLUDE_NO_MEDIA";
	private static final String RESUME_LAST_PLAYED = "RESUME_LAST_PLAYED";
	private static final String VIDEO_SCREEN_ORIENTATION = "VIDEO_SCREEN_ORIENTATION";
	private static final String BLOCK_ADS_KEY = "Settings.BLOCK_ADS_KEY";
		
	private static final String STORE_BROWSING_HISTORY = "Settings.STORE_BROWSING_HISTORY";
	
	public static final int SORT_BY_NAME = 1010;
	public static final int SORT_BY_NAME_DESC = 1011;
	public static final int SORT_BY_LEN = 1012;
	public static final int SORT_BY_LEN_DESC = 1013;
	public static final int SORT_BY_DATE = 1014;
	public static final int SORT_BY_DATE_DESC = 1015;
	private static final String SORT_TYPE = "Settings.SORT_TYPE";

	/**
	 * Null until the first getInstance() call, and null again after clear().
	 */
	private static HashMap<String, Object> smSettingsMap;

	public static boolean isIncludeNoMedia() {
		return getSettingsBoolean(INCLUDE_NO_MEDIA, true);
	}

	/**
	 * Returns defaultVal when the key is absent or holds a non-Boolean, for example the Integer
	 * stored under SORT_TYPE.
	 */
	private static boolean getSettingsBoolean(String prefName, boolean defaultVal) {
		try {
			Object pref = getInstance().get(prefName);
			if (pref != null && pref instanceof Boolean) {
				return (Boolean) pref;
			}
		} catch (Exception e) {
		}
		return defaultVal;
	}

	/**
	 * The map is built on the first call; after clear(), the next call rebuilds it from the stored
	 * preferences.
	 */
	private static HashMap<String, Object> getInstance() {
		if (smSettingsMap == null) {
			smSettingsMap = initSettings();
		}
		return smSettingsMap;
	}

	/**
	 * Updates the user's video screen rotation preference
	 * @param prefVal
	 */
	public static void updatePrefScreenRotation(String prefVal) {
		// Only the stored string changes. A loaded map keeps its old orientation until
		// updateScreenRotation or clear() is called.
		Context ctx = VideoPlayerApplication.getContext();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(
				KEY_SWITCH_VIDEO_SCREEN_ORIENTATION, prefVal).apply();
	}
	private static HashMap<String, Object> initSettings() {
		Context ctx = VideoPlayerApplication.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		HashMap<String, Object> settingMap = new HashMap<String, Object>();
		settingMap.put(INCLUDE_NO_MEDIA, prefs.getBoolean(KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS, true));
		settingMap.put(RESUME_LAST_PLAYED, prefs.getBoolean(KEY_RESUME_VIDEO_LAST_PLAYED, true));
		// Sort type comes from a different store than the other settings; -1 means none was saved.
		settingMap.put(SORT_TYPE, VideoPlayerApplication.getDefaultPref().getInt(SORT_TYPE, -1));		
		// The stored preference is a string, so the default string is "1"
		// (SCREEN_ORIENTATION_FULL_SENSOR) and it is converted to an int before caching.
		settingMap.put(VIDEO_SCREEN_ORIENTATION,
				Utility.getInt(prefs.getString(KEY_SWITCH_VIDEO_SCREEN_ORIENTATION, ""+ Settings.SCREEN_ORIENTATION_FULL_SENSOR), 
						Settings.SCREEN_ORIENTATION_FULL_SENSOR));
		settingMap.put(BLOCK_ADS_KEY, prefs.getBoolean("switch_pref_block_ads", true));
		settingMap.put(STORE_BROWSING_HISTORY, prefs.getBoolean("switch_pref_store_history", true));
		return settingMap;
	}

	public static boolean isResumeLastPlayed() {
		return getSettingsBoolean(RESUME_LAST_PLAYED, true);
	}
	
	public static boolean isBlockAds() {
		return getSettingsBoolean(BLOCK_ADS_KEY, true);
	}
	
	public static void setBlockAds(boolean blockAds) {
		updatePref(BLOCK_ADS_KEY, blockAds);
	}
	
	public static boolean isStoreHistory() {
		return getSettingsBoolean(STORE_BROWSING_HISTORY, true);
	}

	public static int getScreenOrientation() {
		return getSettingsInt(VIDEO_SCREEN_ORIENTATION);
	}

	private static int getSettingsInt(String key) {
		// The fallback is the orientation default whatever key is passed, so this fits only the
		// orientation key.
		int retVal = SCREEN_ORIENTATION_FULL_SENSOR;
		Object sOrientationObject = getInstance().get(key);
		if (sOrientationObject != null
				&& sOrientationObject instanceof Integer) {
			retVal = (Integer) sOrientationObject;
		}
		return retVal;
	}

	/**
	 * Only the cached map changes; nothing is written to SharedPreferences, so after clear() or a
	 * restart the stored value returns.
	 */
	private static void updatePref(String key, Boolean value) {
		HashMap<String, Object> settingsMap = getInstance();
		settingsMap.put(key, value);
	}

	public static void setNoMediaFoldersPref(Boolean value) {
		updatePref(INCLUDE_NO_MEDIA, value);		
	}

	public static void setResumeVideoLastPlayedPref(Boolean value) {
		updatePref(RESUME_LAST_PLAYED, value);		
	}

	/**
	 * Updates the user's screen orientation pref
	 * @param prefVal
	 */
	public static void updateScreenRotation(String prefVal) {
		getInstance().put(VIDEO_SCREEN_ORIENTATION, 
				Utility.getInt(prefVal, Settings.SCREEN_ORIENTATION_FULL_SENSOR));
	}

	/**
	 * Clear settings
	 */
	public static void clear() {
		smSettingsMap = null;
	}

	/**
	 * Sets user's sort preference
	 * @param sortType
	 */
	public static void setSortBy(int sortType) {
		// Both the map and the store are updated, so the choice survives clear().
		getInstance().put(SORT_TYPE, sortType);
		VideoPlayerApplication.getDefaultPref().edit().putInt(SORT_TYPE, sortType).apply();
	}
	
	/**
	 * Returns a sort type value
	 * @return
	 */
	public static int getSortType() {
		Object obj = getInstance().get(SORT_TYPE);
		if(obj != null && obj instanceof Integer){
			return (Integer) getInstance().get(SORT_TYPE);
		}
		return -1;
	}
	
	public static void setStoreBrowsingHistory(Boolean value){
		updatePref(STORE_BROWSING_HISTORY, value);
	}
}
