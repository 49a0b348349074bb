/*
 * Builds the intents that open the app's screens (settings, favourites, a folder's video list, the
 * player and video details), plus a view intent for outside links. The string constants are the
 * extra keys the values are stored under, and the int constants are request codes. The player has
 * three entry points: a favourite's URL, a raw URL with optional headers, an HTTP-library flag and
 * an ad position, or a local file with its folder position. The local-file entry also stores the
 * folder in a static field of PhoneVideoResumeUtility. Settings and the folder list are started
 * for a result only when the caller passes an Activity.
 */
package com.drarenex.videoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarenex.videoplayer.CollectionVideoListActivity;
import com.drarenex.videoplayer.FavouriteVideoActivity;
import com.drarenex.videoplayer.PlayerActivity;
import com.drarenex.videoplayer.SettingsActivity;
import com.drarenex.videoplayer.VideoDetailedInfoActivity;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.player.utils.PhoneVideoResumeUtility;

public class StartActivityUtility {
    public static final String DEFAULT_VIDEO_URL_EXTRA = "data_url";
    public static final int FILE_CODE = 101;
    public static final String FOLDER_DELETED_VIDEOS_EXTRA = "FOLDER_DELETED_VIDEOS_EXTRA";
    public static final String FOLDER_UPDATED_VIDEOS_EXTRA = "FOLDER_UPDATED_VIDEOS_EXTRA";
    public static final String IS_DISPLAY_BOOKMARK = "IS_DISPLAY_BOOKMARK";
    public static final String IS_USE_OK_HTTP_LIBRARY = "is_use_ok_http_library";
    public static final int LAUNCH_HISTORY_ACTIVITY = 305;
    public static final int LAUNCH_LOGIN_ACTIVITY = 303;
    public static final String MEDIAL_FOLDER_EXTRA = "mediaitems";
    public static final String MEDIA_FOLDER_POSITION = "MEDIA_FOLDER_POSITION";
    private static final String MEDIA_FOLDER_SUBTITLE_PATH = "MEDIA_FOLDER_SUBTITLE_PATH";
    public static final String MEDIA_FOLDER_VIDEO_PATH = "MEDIA_FOLDER_VIDEO_PATH";
    public static final String PLAYER_HEADERS = "StartActivityUtility.player_headers";
    public static final int REQEST_LOCK_SCREEN = 304;
    public static final int REQUEST_CODE_BROWSER_ACTIVITY = 200;
    public static final int REQUEST_CODE_FOLDER_VIDEO_ACTIVITY = 201;
    private static final int REQUEST_CODE_SETTINGS_ACTIVITY = 201;
    public static final String STARTED_VIDEO_PLAYER = "StartActivityUtility.mStartedVideoPlayback";
    public static final String VIDEO_EXTRA = "VIDEO_EXTRA";


    /**
     * The two extras use the names the platform's PreferenceActivity reads to open one preference
     * fragment directly, with the header list hidden.
     */
    public static void showSettings(Context context) {
        Intent intent = new Intent();
        intent.putExtra(":android:show_fragment", SettingsActivity.VideoPlayerPrefFragment.class.getName());
        intent.putExtra(":android:no_headers", true);
        intent.setClass(context, SettingsActivity.class);
        // startActivityForResult exists only on Activity, so any other Context falls back to a
        // plain start and the caller gets no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTIVITY);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uri.parse accepts any string, so a bad link fails only when startActivity runs; any
     * exception from it is swallowed and nothing happens.
     */
    public static void showLinkInExternalBrowser(Context context, String link) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Starts the activity that lists favourite videos.
     */
    public static void showFavorite(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, FavouriteVideoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the whole folder object as an extra, so VideoCollectionData must be Parcelable or
     * Serializable for this putExtra overload to compile.
     */
    public static void launchFolderVideodActivity(Context context, VideoCollectionData mediaFolder) {
        Intent intent = new Intent();
        intent.putExtra(StartActivityUtility.MEDIAL_FOLDER_EXTRA, mediaFolder);
        intent.setClass(context, CollectionVideoListActivity.class);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, StartActivityUtility.REQUEST_CODE_FOLDER_VIDEO_ACTIVITY);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Only the favourite's URL goes into the intent, under the same key launchPlayer uses; no
     * headers, HTTP-library flag or ad position are set.
     */
    public static void startPlayerActivity(Context context, FavouriteVideoData item) {
        Intent intent = new Intent();
        intent.putExtra(DEFAULT_VIDEO_URL_EXTRA, item.getUrl());

        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * The URL and the HTTP-library flag are always set; headers and ad position are optional. For
     * example, launchPlayer(ctx, url, null, false, -1) yields an intent holding just the URL and
     * false.
     */
    public static void launchPlayer(Context context, String value, Bundle headers, boolean isUseOkHttpLibrary, int bannerAdPosition) {
        Intent intent = new Intent();
        intent.putExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA, value);

        intent.setClass(context, PlayerActivity.class);
        if (headers != null) {
            intent.putExtra(StartActivityUtility.PLAYER_HEADERS, headers);
        }

        intent.putExtra(StartActivityUtility.IS_USE_OK_HTTP_LIBRARY, isUseOkHttpLibrary);

        // -1 means no banner position, and the extra is then left out entirely.
        if (bannerAdPosition != -1) {
            intent.putExtra("INTENT_EXTRA_BANNER_AD_POS", bannerAdPosition);
        }
        context.startActivity(intent);
    }

    public static void startPlayerActivity(Context context, PhoneVideoFileData phoneVideoFileData, int positions, VideoCollectionData mediaFolder) {
        // The folder goes into a shared static field, not the intent; only the file path, the
        // optional subtitle path and the position travel as extras.
        PhoneVideoResumeUtility.smCurMediaItem = mediaFolder;
        Intent intent = new Intent();
        intent.putExtra(StartActivityUtility.MEDIA_FOLDER_VIDEO_PATH, phoneVideoFileData.getPath());

        String subtitlePath = phoneVideoFileData.getSubTitlePath();

        // A null or empty subtitle path leaves the extra absent instead of storing an empty
        // string.
        if ((subtitlePath != null) && !TextUtils.isEmpty(subtitlePath)) {
            intent.putExtra(StartActivityUtility.MEDIA_FOLDER_SUBTITLE_PATH, phoneVideoFileData.getSubTitlePath());
        }

        intent.putExtra(StartActivityUtility.MEDIA_FOLDER_POSITION, positions);

        intent.setClass(context, PlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends the whole file-data object, so the details screen gets every field rather than just a
     * path.
     */
    public static void launchVideoDetails(Context context, PhoneVideoFileData value) {
        Intent intent = new Intent();
        intent.putExtra(StartActivityUtility.VIDEO_EXTRA, value);


        intent.setClass(context, VideoDetailedInfoActivity.class);
        context.startActivity(intent);
    }
}
