/*
 * Downloads, parses, persists and serves the app's remote JSON configuration: supported external
 * players, update info, the in-house ad, install-dialog text and ad visibility flags.
 * downloadPlayerConfig fetches the config and keeps the raw text in default preferences. The
 * getters lazily rebuild the in-memory AppConfig from that text when none is held, and fall back
 * to fixed defaults when nothing is stored. The player list also drives launching a video in an
 * installed external player, or offering an install dialog for the first listed package.
 */
package com.drarenex.videoplayer.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.ads.AdvertisementInfo;
import com.drarenex.videoplayer.config.entity.AppBuildInfo;
import com.drarenex.videoplayer.config.entity.AppConfig;
import com.drarenex.videoplayer.config.listener.IConfigDownloadListener;
import com.drarenex.videoplayer.utils.Constants;
import com.drarenex.videoplayer.utils.NetworkUtility;
import com.drarenex.videoplayer.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderConfigInfo {
	
	/**
	 * Refresh interval checked by shouldRefreshPlayerConfig.
	 */
	private static final long MILLISEC_IN_A_MINUTE = 60 * 1000;

	private static final String CONFIG_DOWNLODED_TIME = "CONFIG_DOWNLODED_TIME";

	private static final String DPLAYERS = "dplayers";
	private static final String UPDATE = "update";
	private static final String ADVERTISEMENT_INFO = "ouradinfo";
	private static final String MBASE = "mbase";
	private static final String PLAYERS_SUPPORTED = "players_supported";
	private static final String HIDE_INTERSTITIAL = "hideintersial";
	private static final String SHOW_VIDEO_INTERSIAL = "shvideointersial";
	private static final String PLAYER_INSTALL_TITLE = "pltitle";
	private static final String PLAYER_INSTALL_DESC = "pldesc";
	public static final String NATIVE_AD_IN_RECYCLE_VIEW = "nadrecycle";
	
	
	public static final int SHOW_INTERSIAL_FOR_ALL_VIDEO = 1;
	public static final int SHOW_INTERSIAL_FOR_ONLINE = 2;
	public static final int DO_NOT_SHOW_INTERSIAL = 3;

	/**
	 * Shared in-memory config; it stays null until a download succeeds or a getter loads the
	 * stored copy.
	 */
	private static AppConfig mConfigData;

	public static void downloadPlayerConfig(IConfigDownloadListener listener) {
		try {
			byte[] temp = NetworkUtility.getDataFromServer(Constants.APP_CONFIG_URL);
			if (temp != null) {
				// The timestamp is written before parsing, so if parseData throws, the refresh
				// window still restarts while the stored JSON and the listener are left untouched.
				VideoPlayerApplication.putLong(CONFIG_DOWNLODED_TIME, System.currentTimeMillis());
				String data = new String(temp);
				AppConfig config = parseData(data);
				// The raw text is stored rather than the parsed object, so every later load
				// re-runs parseData, including the premium-package check.
				VideoPlayerApplication.storeInDefaultPref(PLAYERS_SUPPORTED, data);
				mConfigData = config;
				if (listener != null) {
					listener.onConfigDownloadComplete();
				}
			}
		} catch (Exception e) {
		}
	}

	private static AppConfig parseData(String strData) throws JSONException {

		JSONObject obj = new JSONObject(strData);

		AppBuildInfo data = null;
		ArrayList<String> list = null;
		AdvertisementInfo advertInfo = null;
		String url = null;
		// These defaults apply when the JSON omits the keys; the visibility code defaults to
		// showing interstitials for all videos.
		String installDialogTitle = "External player required";
		String installDialogDescription = "The default Video Player in your phone does not support the video codec of the Video File. So Please install the recommended Video Player to smoothly play all the downloaded videos.";
		int interstitialVisibilityCode = SHOW_INTERSIAL_FOR_ALL_VIDEO;
		boolean isShowVideoInterstitial = true;
		boolean isPremium;
		boolean isShowNativeAdRecycle = false;
		
		if (obj.has(DPLAYERS)) {
			// getJSONArray throws if the value is not an array, which fails the whole parse; an
			// element error inside getPlayerList instead gives a null list.
			list = getPlayerList(obj.getJSONArray(DPLAYERS));
		}

		if (obj.has(UPDATE)) {
			data = AppBuildInfo.parseUpdateData(obj.getJSONObject(UPDATE));
		}

		if (obj.has(ADVERTISEMENT_INFO)) {
			advertInfo = AdvertisementInfo.parse(obj.getJSONObject(ADVERTISEMENT_INFO));
		}

		if (obj.has(MBASE)) {
			url = obj.getString(MBASE);
		}

		if (obj.has(PLAYER_INSTALL_TITLE)) {
			installDialogTitle = obj.getString(PLAYER_INSTALL_TITLE);
		}

		if (obj.has(PLAYER_INSTALL_DESC)) {
			installDialogDescription = obj.getString(PLAYER_INSTALL_DESC);
		}

		if (obj.has(HIDE_INTERSTITIAL)) {
			// optInt yields 0 when the value is not a number, and 0 matches none of the three
			// visibility codes.
			interstitialVisibilityCode = obj.optInt(HIDE_INTERSTITIAL);
		}

		if (obj.has(SHOW_VIDEO_INTERSIAL)) {
			isShowVideoInterstitial = obj.optInt(SHOW_VIDEO_INTERSIAL) == 1;
		}

		isPremium = false;
		if (obj.has("premiumapp")) {
			String packageName = obj.optString("premiumapp");
			// Premium depends on whether the named package is installed on this device at parse
			// time, not on a flag in the JSON.
			isPremium = Utility.checkPackageInstalled(packageName);
		}
		
		if (obj.has(NATIVE_AD_IN_RECYCLE_VIEW)) {
			isShowNativeAdRecycle = obj.optInt(NATIVE_AD_IN_RECYCLE_VIEW) == 1;
		}
		
		return new AppConfig(advertInfo, list, data, installDialogTitle,
				installDialogDescription, url, interstitialVisibilityCode,
				isShowVideoInterstitial, isPremium, isShowNativeAdRecycle);
	}

	private static ArrayList<String> getPlayerList(JSONArray array) {

		try {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			return list;
		} catch (Exception e) {
		}
		return null;
	}

	public static AppConfig getStoredConfigData() throws JSONException {

		String data = VideoPlayerApplication.getStringPref(PLAYERS_SUPPORTED);
		// Returns null when nothing has been stored yet; malformed stored text throws
		// JSONException to the caller.
		if (data == null || data.isEmpty()) {
			return null;
		}
		return parseData(data);
	}

	public static int getInterstitialAdVisibilityCode() {
		try {
			if (mConfigData == null) {
				mConfigData = getStoredConfigData();
			}

			if (mConfigData != null) {
				return mConfigData.mInterstitialAdVisibilityCode;
			}
		} catch (Exception e) {
		}
		// Also returned when loading the stored config throws.
		return SHOW_INTERSIAL_FOR_ALL_VIDEO;
	}

	public static boolean shouldRefreshPlayerConfig() {
		long lastDownloadedTime = VideoPlayerApplication.getLong(CONFIG_DOWNLODED_TIME, -1);
		// -1 means no download has been recorded, so a refresh is due.
		if (lastDownloadedTime == -1) {
			return true;
		} else {
			// True once more than a minute has passed: with a download at time T, the check at
			// T+60000 is false and at T+60001 is true.
			return lastDownloadedTime + MILLISEC_IN_A_MINUTE < System.currentTimeMillis();
		}
	}

	private static boolean playInExternalPlayer(Activity curActivity, ArrayList<String> players,
			String mimeType, final String filePath, String url) {

		// Players are tried in list order, and the first installed package wins.
		for (int i = 0; i < players.size(); i++) {
			final String item = players.get(i);
			if (Utility.checkPackageInstalled(item)) {

				// A MIME type is derived from the path only for local files, and only when none
				// was given.
				if (url == null && (mimeType == null || mimeType.isEmpty())) {
					mimeType = Utility.getMimeType(filePath);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(item);
				if (url == null) {
					String data = filePath;
					if (!data.startsWith("file:")) {
						data = "file:///" + data;
					}
					intent.setDataAndType(Uri.parse(data), mimeType);
				} else {
					intent.setData(Uri.parse(url));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				curActivity.startActivity(intent);
				return true;
			}
		}

		// When no player is installed, an install dialog for the first listed package is shown
		// only if an install base URL was configured. Both this case and a launch return true.
		if (mConfigData.mAppInstallBaseUrl != null && !players.isEmpty()) {
			showInstallVideoPlayerDialog(curActivity, players.get(0),
					mConfigData.mInstallDialogTitle,
					mConfigData.mInstallDialogDescription,
					mConfigData.mAppInstallBaseUrl);
			return true;
		}

		return false;
	}

	private static void showInstallVideoPlayerDialog(final Activity activity,
			final String id, String title, String message, final String baseUrl) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("Install App",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The store link is the configured base URL with the package
									// name appended.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + id)));
								} catch (Exception e) {
								}
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Load failures are swallowed, so callers must handle a null result.
	 */
	public static AppConfig getConfigData() {
		if (mConfigData == null) {
			try {
				mConfigData = getStoredConfigData();
			} catch (Exception e) {
			}
		}
		return mConfigData;
	}

	/**
	 * With no config at all, this check and the ad checks below default to showing.
	 */
	public static boolean isShowVideoInterstitial() {
		AppConfig data = getConfigData();
		if (data == null) {
			return true;
		}
		return data.mIsShowVideoInterstitialAd;
	}

	public static AppBuildInfo getAppBuildInfo() {
		try {
			AppConfig configData = getConfigData();
			if (configData != null) {
				return configData.mApplicationBuildInfo;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Checks only that raw text is stored; it does not parse it.
	 */
	public static boolean isValidConfig() {
		String data = VideoPlayerApplication.getStringPref(PLAYERS_SUPPORTED);
		return !(data == null || data.isEmpty());
	}

	public static boolean isShowAds() {
		AppConfig data = getConfigData();
		if (data == null) {
			return true;
		}
		// Ads are shown unless the premium package was found installed.
		return !data.mIsPremium;
	}

	/**
	 * Loads the stored config when none is in memory. The id is used as the URL, so the file-path
	 * branch is never taken.
	 */
	public static void showUpdatePlayer(Activity curActivity, String id) {
		playInExternalPlayer(curActivity, getConfigData().mExternalVPlayerList, null, null, id);
	}
	
	public static boolean isShowNativeAdInRecycleView() {
		AppConfig data = getConfigData();
		if (data == null) {
			return true;
		}
		// Without any config this returns true, but a config that lacks the key gives false.
		return data.mIsShowNativeAdInRecycleView;
	}
	
	public static AdvertisementInfo getInHouseAdInfo() {
		AppConfig configData = getConfigData();
		if (configData == null) {
			return null;
		}
		return configData.mAdvertisementInfo;
	}
	
	
}
