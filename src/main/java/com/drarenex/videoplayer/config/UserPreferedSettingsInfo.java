/*
 * Reads and writes user download and browser settings in the app's default SharedPreferences,
 * supplying a fixed default for each key when nothing is stored. The download location is the only
 * setting written here; the other methods only read preference keys. Numeric settings are stored
 * as strings and converted with Utility.getInt.
 */
package com.drarenex.videoplayer.config;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.utils.Utility;

public class UserPreferedSettingsInfo {

	private static final String VIDEO_DOWNLOADER = "/Download/HDVideoDownloader";

	private static final String DOWNLOAD_LOCATION = "download_location";
	
	/**
	 * Computed once when the class loads, from the external storage directory plus the download
	 * folder.
	 */
	public static final String DEFAULT_DOWNLOAD_LOCATION = 
			Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_DOWNLOADER;
	
	public static String getDownloadLocation() {
		return getDefaultPref().getString(DOWNLOAD_LOCATION, DEFAULT_DOWNLOAD_LOCATION);
	}

	public static void setDownloadLocation(String downloadLocation) {
		// A null location is ignored and the current value stays in place.
		if (downloadLocation == null) return;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VideoPlayerApplication.getContext());
		pref.edit().putString(DOWNLOAD_LOCATION, downloadLocation).apply();
	}
	
	private static SharedPreferences getDefaultPref() {
		return PreferenceManager.getDefaultSharedPreferences(VideoPlayerApplication.getContext());
	}

	public static String resetDownloadLocation() {
		getDefaultPref().edit().remove(DOWNLOAD_LOCATION).apply();
		// After the key is removed, getDownloadLocation falls back to this same path, which is
		// returned so callers can show it.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_DOWNLOADER;
	}

	public static int getMaxSimultaneousDownloads() {
		// Stored as a string; 4 is both the preference default and the fallback passed to
		// Utility.getInt.
		String value = getDefaultPref().getString("list_pref_max_simultaneous_downloads", "4");
		return Utility.getInt(value, 4);
	}

	public static boolean isAutoResumeDownload() {
		return getDefaultPref().getBoolean("switch_pref_auto_resume", true);
	}

	public static boolean isNotificationEnabled() {
		return getDefaultPref().getBoolean("switch_pref_show_notification", true);
	}

	public static boolean isHideDownloadedVideo() {
		return getDefaultPref().getBoolean("switch_pref_hide_video", false);
	}

	public static boolean isJavascriptEnabled() {
		return getDefaultPref().getBoolean("switch_pref_javascript_enabled", true);
	}

	public static String getBrowserUserAgent() {
		return getDefaultPref().getString("list_pref_browser_useragent", "Default");
	}

	public static int getThreadCount() {
		String value = getDefaultPref().getString("list_downloading_thread_count", "4");
		return Utility.getInt(value, 4);
	}
}
