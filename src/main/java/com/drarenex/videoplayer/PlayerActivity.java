/*
 * Plays one video source in full screen, chosen in onCreate from the intent: a URL that is not an
 * existing file becomes a stream, an existing file or folder path becomes a playlist of local
 * files, and with neither extra the intent's data URI is played. buildMediaSource turns each URI
 * into an ExoPlayer source, picking the data source by scheme and headers and the source type by
 * an ".m3u8" test, and merging in a side-loaded subtitle when one is given. mLocalPaths is filled
 * only for local playback and lines up with the player's windows, so onStop can save or clear the
 * resume position of the window being played. The player is paused in onStop and released in
 * onDestroy.
 */
package com.drarenex.videoplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.player.datasource.RtmpDataSource;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays a local file (and goes on through its folder), a URL with its headers, an rtmp:// stream
 * or the data of the intent that started it.
 */
public class PlayerActivity extends FullScreenAdActivity implements Player.Listener {

    private SimpleExoPlayer mPlayer;
    /**
     * Paths of the local videos being played, in player window order; empty for a stream.
     */
    private final ArrayList<String> mLocalPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setScreenOrientation();

        // Extension renderers are preferred only when the application enables them; otherwise only
        // the built-in decoders are used.
        mPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(
                ((VideoPlayerApplication) getApplication()).useExtensionRenderers()
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)).build();
        // Registering this activity routes playback errors to onPlayerError.
        mPlayer.addListener(this);
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(mPlayer);

        Intent intent = getIntent();
        String url = intent.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA);
        String localPath = intent.getStringExtra(StartActivityUtility.MEDIA_FOLDER_VIDEO_PATH);
        boolean isOnline;
        // A URL naming an existing file is played as a local video, so it can resume and go on
        // through its folder; any other URL is streamed.
        if (url != null && !new File(url).isFile()) {
            isOnline = true;
            mPlayer.setMediaSource(buildMediaSource(Uri.parse(url), null));
        } else if (url != null || localPath != null) {
            isOnline = false;
            playLocalVideos(url != null ? url : localPath, intent);
        } else {
            isOnline = true;
            mPlayer.setMediaSource(buildMediaSource(intent.getData(), null));
        }
        // playWhenReady is set before prepare, so playback starts as soon as enough is buffered.
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();

        if (DownloaderConfigInfo.isShowAds()) {
            initAds();
            int interstitialAdVisibilityCode = DownloaderConfigInfo.getInterstitialAdVisibilityCode();
            // The online flag matters only for the online-only code: a local file never shows an
            // interstitial under it.
            if (interstitialAdVisibilityCode == DownloaderConfigInfo.SHOW_INTERSIAL_FOR_ALL_VIDEO
                    || (interstitialAdVisibilityCode == DownloaderConfigInfo.SHOW_INTERSIAL_FOR_ONLINE && isOnline)) {
                loadInterstitialAd();
            }
        }
    }

    private void setScreenOrientation() {
        int orientation = Settings.getScreenOrientation();
        if (orientation == Settings.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Settings.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Plays the folder of PhoneVideoResumeUtility.smCurMediaItem from MEDIA_FOLDER_POSITION, or
     * the one file when no folder holds it.
     */
    private void playLocalVideos(String path, Intent intent) {
        // Sources and mLocalPaths are filled in the same order, so window i of the player is the
        // file mLocalPaths.get(i).
        ArrayList<MediaSource> mediaSources = new ArrayList<>();
        int position = intent.getIntExtra(StartActivityUtility.MEDIA_FOLDER_POSITION, 0);
        ArrayList<PhoneVideoFileData> videoList = PhoneVideoResumeUtility.smCurMediaItem != null
                ? PhoneVideoResumeUtility.smCurMediaItem.getVideoList() : null;
        // The folder list is used only when the index is in range and the file at that index is
        // the path asked for; a stale or foreign folder falls back to the one file. For example, a
        // position of 3 in a 2-video list plays only the path, at window 0.
        if (videoList != null && position < videoList.size() && path.equals(videoList.get(position).getPath())) {
            for (PhoneVideoFileData video : videoList) {
                mLocalPaths.add(video.getPath());
                mediaSources.add(buildMediaSource(Uri.fromFile(new File(video.getPath())), video.getSubTitlePath()));
            }
        } else {
            position = 0;
            mLocalPaths.add(path);
            mediaSources.add(buildMediaSource(Uri.fromFile(new File(path)), intent.getStringExtra("MEDIA_FOLDER_SUBTITLE_PATH")));
        }
        // The resume position is read for the path asked for, which is also the file at the
        // starting window, so the start offset applies to that window only.
        long startPosition = Settings.isResumeLastPlayed() ? PhoneVideoResumeUtility.getResumePos(path) : 0;
        mPlayer.setMediaSources(mediaSources, position, startPosition);
    }

    private MediaSource buildMediaSource(Uri uri, String subtitlePath) {
        Intent intent = getIntent();
        boolean useOkHttp = intent.getBooleanExtra(StartActivityUtility.IS_USE_OK_HTTP_LIBRARY, false);
        Bundle headers = intent.getBundleExtra(StartActivityUtility.PLAYER_HEADERS);
        VideoPlayerApplication application = (VideoPlayerApplication) getApplication();
        DataSource.Factory dataSourceFactory;
        // rtmp URIs always use RtmpDataSource; headers and the OkHttp choice apply only to other
        // schemes.
        if ("rtmp".equalsIgnoreCase(uri.getScheme())) {
            dataSourceFactory = RtmpDataSource::new;
        } else if (headers != null) {
            dataSourceFactory = application.buildDataSourceFactory(useOkHttp, headers);
        } else {
            dataSourceFactory = application.buildDataSourceFactory(useOkHttp);
        }

        MediaItem mediaItem = MediaItem.fromUri(uri);
        MediaSource mediaSource;
        if (uri.toString().toLowerCase(Locale.ENGLISH).contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        if (subtitlePath == null) {
            return mediaSource;
        }
        // The subtitle is a local file read through the same data source factory and merged as a
        // second source, selected by default, so it plays alongside the video.
        MediaItem.Subtitle subtitle = new MediaItem.Subtitle(Uri.fromFile(new File(subtitlePath)),
                getSubtitleMimeType(subtitlePath), null, C.SELECTION_FLAG_DEFAULT);
        return new MergingMediaSource(mediaSource,
                new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitle, C.TIME_UNSET));
    }

    /**
     * Picks the subtitle format from the lower-cased extension, so "Movie.ASS" gives SSA; ".srt"
     * and any unknown extension fall through to SubRip.
     */
    private static String getSubtitleMimeType(String subtitlePath) {
        String path = subtitlePath.toLowerCase(Locale.ENGLISH);
        if (path.endsWith(".vtt")) {
            return MimeTypes.TEXT_VTT;
        } else if (path.endsWith(".ssa") || path.endsWith(".ass")) {
            return MimeTypes.TEXT_SSA;
        } else if (path.endsWith(".ttml")) {
            return MimeTypes.APPLICATION_TTML;
        }
        return MimeTypes.APPLICATION_SUBRIP;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every playback error only shows this toast; the player is left as it is and nothing is
        // retried.
        Utility.showToast(this, R.string.unknown_error_while_playing);
    }

    /**
     * Keeps the position of the local video being played, or forgets it once it has ended.
     */
    @Override
    protected void onStop() {
        int windowIndex = mPlayer.getCurrentWindowIndex();
        // For a stream mLocalPaths is empty, so the index test fails (0 < 0) and no position is
        // stored.
        if (Settings.isResumeLastPlayed() && windowIndex < mLocalPaths.size()) {
            String path = mLocalPaths.get(windowIndex);
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                PhoneVideoResumeUtility.removeResumePos(path);
            } else {
                PhoneVideoResumeUtility.saveResumePos(path, mPlayer.getCurrentPosition());
            }
        }
        // Pausing here stops playback while the activity is not visible; the player stays alive
        // until onDestroy.
        mPlayer.setPlayWhenReady(false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After release the player cannot be used again, so it is done last, before the activity
        // goes away.
        mPlayer.release();
        super.onDestroy();
    }
}
