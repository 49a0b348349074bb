/*
 * Turns a link taken from the launching intent into a playable stream URL and starts the video
 * player with it, then finishes. startLiveVideoLinkDownload chooses a decoder by the link's text
 * prefix. Most prefixes run the decoder's init on an AsyncTask and its load on the main thread.
 * The "mmshi" and "mmshj" prefixes instead drive a hidden WebView, which reports back through
 * onPageFinished, onLinkFromWebPage, onReceivedError and a JavaScript bridge. Timers posted on
 * mWebHandler raise an error or retry when no link appears. The flags mIsRunning, mIsPlayerStarted
 * and mIsDestroyed decide whether a found link launches the player now, is kept for onResume, or
 * is dropped.
 */
package com.drarenex.videoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LiveVideoUrlData;
import com.drarenex.videoplayer.player.linkdecoders.LiveVideoDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHAHlsTokenDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHBHlsSecuredWithHeaderDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHDDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHDirectVideoWithLBDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHEDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHFM3u8DirectVideoDecoder;
import com.drarenex.videoplayer.player.linkdecoders.MMSHJDecoder;
import com.drarenex.videoplayer.player.utils.LiveVideoLinkDecoderUtility;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.player.utils.LiveVideoWebViewClient;
import com.drarenex.videoplayer.utils.ILinkLoadedListener;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The overridden playVideo, handleError, setFunctionInPage, loadDataInWebView, onLinkFromWebPage,
 * onPageFinished, onReceivedError and onPostExecute are the callbacks through which decoders, the
 * web view client and the loader task hand results back to this activity.
 */
public class LiveVideoLoadingActivity extends BaseActivity implements IPlayableLink, ILinkLoadedListener
{
    private WebView                 mVideoWebView;
    private Handler                 mWebHandler;
    /**
     * True from onCreate or onResume until onPause. While it is false, playVideo only stores the
     * URL and no error dialog is created.
     */
    private boolean                 mIsRunning;
    /**
     * Set when onLinkFromWebPage restarts loading because of a wrong domain, so the next run of
     * mMmshiRunnable skips its error once, then clears it.
     */
    private boolean                 mRetrying;

    /**
     * Set only on the "mmshi" and "mmshj" web-page paths. removeErrorMsgHandler and
     * clearRetryRunnable act only when it is true.
     */
    private boolean                 mIsMmshiLink;
    /**
     * Wall-clock milliseconds of the last posted no-response retry; 0 means none has been posted
     * yet.
     */
    private long                    mRetryPostedTime;
    /**
     * Raw URL resolved while the activity was paused; onResume replays it through playVideo.
     */
    private String                  mVideoUrlLoaded;
    private LiveVideoDecoder        mLiveVideoDecoder;
    private AlertDialog             mLinkErrorAlert;
    /**
     * Maps a page URL to the JavaScript expression that is run once that page finishes loading.
     */
    private HashMap<String, String> mUrlJSFunctionMap;

    /**
     * Saved in the instance state. Once true, further links are ignored, and onResume finishes the
     * activity if no URL is pending.
     */
    private boolean                 mIsPlayerStarted;

    /**
     * Both delays are in seconds and are multiplied by 1000 when posted.
     */
    private int                   mDelayToCallJSFunction;
    private int                   mDelayToCallErrorDialog;
    /**
     * Caps how many times loading restarts when a found link does not contain mProperLinkDomain;
     * mRetryCount counts those restarts.
     */
    private int                   mMaxRetryCount;
    private int                   mRetryCount;
    private String                  mProperLinkDomain;
    /**
     * Any non-null value turns on DOM storage; the text itself is never checked.
     */
    private String                  mIsDomStorageEnabled;
    /**
     * The first page requested on the web-page path; a host-lookup failure on exactly this URL
     * shows the error.
     */
    private String                  mMMSHiRequestUrl;
    private boolean                 mIsDestroyed;
    private boolean                 mHandleAdsCalled;
    private int                   mMaxRetryIfNoResponseCount;

    private int                   mNoResponseRetryCount; //This is required for handling the scanario that if web page is not able to load
    /**
     * Seconds to wait before reloading when a page gives no link; 0 turns the no-response retry
     * off.
     */
    private int                   mRetryDelayIfNoResponse;

    @Override
    protected void onCreate(@Nullable Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        setContentView(R.layout.activity_layout_live_videoplayer);

        if (inSavedInstanceState != null) {
            // Restoring the flag lets onResume finish at once when the player was already launched
            // before recreation.
            mIsPlayerStarted = inSavedInstanceState.getBoolean(StartActivityUtility.STARTED_VIDEO_PLAYER);
        }

        mWebHandler      = new Handler();
        mVideoWebView    = findViewById(R.id.webview_live_video_player);
        // Starts at 1, so with the default maximum of 2, at most one no-response retry is ever
        // posted.
        mNoResponseRetryCount = 1;
         WebSettings lSettings = mVideoWebView.getSettings();
         // JavaScript is needed both for the pages' own scripts and for the "javascript:" calls
         // that onPageFinished injects.
         lSettings.setJavaScriptEnabled(true);

        // Page script can call LIVEVIDEOLOADER.parseVideoLink(url) to hand a found link straight
        // to the player.
        mVideoWebView.addJavascriptInterface(new VideoPlayerJSInterface(), "LIVEVIDEOLOADER");

        mIsRunning     = true;

        // Only exceptions thrown synchronously during dispatch land here. Failures inside the
        // worker threads are handled by those threads through showErrorMsg.
        try {
            startLiveVideoLinkDownload();

        } catch (Exception inE) {
            Utility.showToast(this, R.string.unknown_error_while_playing);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle inOutState) {
        super.onSaveInstanceState(inOutState);

        inOutState.putBoolean(StartActivityUtility.STARTED_VIDEO_PLAYER, mIsPlayerStarted);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsRunning = true;
        // A URL resolved while paused is launched now, because mIsRunning is true again. If
        // nothing is pending but the player already started, the user has come back from it, so
        // this screen closes.
        if (mVideoUrlLoaded != null &&
            mLiveVideoDecoder != null) {
            playVideo(mVideoUrlLoaded,
                      mLiveVideoDecoder.mExoPlayerHeaderBundle,
                      mLiveVideoDecoder.mIsOkHttp,
                      mLiveVideoDecoder.mBannerAdPos);
        } else if (mIsPlayerStarted) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super so that callbacks arriving from here on only store the URL.
        mIsRunning = false;
        super.onPause();
    }

    @Override
    public void finish() {
        // Dismissing first keeps an open error dialog from staying attached to a finishing
        // activity.
        closeErrorDialog();

        super.finish();
    }

    @Override
    public void onPostExecute(LiveVideoDecoder inVideoDecoder) {
        // Called by LiveVideoLoaderTask after the decoder's load, on the main thread.
        handleAds(inVideoDecoder);
    }

    /**
     * Runs on the UI thread. mHandleAdsCalled limits this to one ad request per activity instance,
     * even though retries reach it again. A "loadadtype" of 3 loads a native advanced ad and 4 a
     * banner; any other value, including an unparsable one read as -1, loads none. Exceptions are
     * swallowed so an ad failure never blocks playback.
     */
    private void handleAds(final LiveVideoDecoder inVideoDecoder)
    {
        runOnUiThread(() -> {
            try
            {
                if (mHandleAdsCalled) {
                    return;
                }
                mHandleAdsCalled = true;
                String lAdType = inVideoDecoder.getValue("loadadtype");
                if (lAdType != null) {
                    int lAdTypeCode = Utility.getInt(lAdType, -1);
                    if (lAdTypeCode == 3) {
                        loadNativeAdvancedAd(null);

                    } else if (lAdTypeCode == 4) {
                        loadAdMobBannerAds();
                    }
                }
            } catch (Exception inIgnore) {
            }
        });
    }

    /**
     * JavaScript interface methods are called on a WebView background thread, so the work is
     * posted to the UI thread. Only the first link starts the player.
     */
    public class VideoPlayerJSInterface
    {
        @JavascriptInterface
        public void parseVideoLink(final String inVideoUrl) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!mIsPlayerStarted) {
                        mIsPlayerStarted = true;
                        playVideo(inVideoUrl,
                                  mLiveVideoDecoder.mExoPlayerHeaderBundle,
                                  mLiveVideoDecoder.mIsOkHttp,
                                  mLiveVideoDecoder.mBannerAdPos);
                    }
                    // The page is blanked even when the player has already started, which stops
                    // its scripts.
                    mVideoWebView.loadUrl("about:blank");
                }
            });
        }
    }

    /**
     * Dispatches on the intent's link. It is re-entered by the dialog's RETRY, by wrong-domain
     * restarts and by the no-response retry, and each time it reads the same intent again.
     */
    private void startLiveVideoLinkDownload()
    {
        Intent  lIntent = getIntent();
        String lUrlData = lIntent.getStringExtra("data_url");
        if (lUrlData == null) {
            // Falls back to the intent's data string, or else the intent's own text, which then
            // matches no prefix and reaches the PlayerActivity branch.
            lUrlData = lIntent.getData() != null ? lIntent.getDataString() : lIntent.toString();
        }
        if (lUrlData != null) {
            // startsWith is checked in order, so the plain "mmsh" test must stay after every
            // longer prefix. Otherwise those links would fall into the update dialog.
            if (lUrlData.startsWith("mmshe://")) {
                // AsyncTask path: init runs in the background, then load, ads and onPostExecute
                // run on the main thread.
                mLiveVideoDecoder = new MMSHEDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshi")) {
                if (mVideoWebView != null) {
                    // Passing false clears only the in-memory cache and keeps disk files, so each
                    // attempt refetches the page.
                    mVideoWebView.clearCache(false);
                }
                mIsMmshiLink = true;
                final String lFinalUrlData = lUrlData;
                // Decoder init and link parsing run on a worker thread; only the WebView calls are
                // posted to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mLiveVideoDecoder = new MMSHJDecoder(
                                    LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lFinalUrlData)),
                                    LiveVideoLoadingActivity.this);
                            mLiveVideoDecoder.init();
                            // Called directly because this path has no LiveVideoLoaderTask to
                            // trigger onPostExecute.
                            handleAds(mLiveVideoDecoder);
                            // "raw" is the page to open. "jsfuns" and "urllistjsfuncall" are
                            // '&'-separated lists of JavaScript calls and of the page URLs they
                            // belong to.
                            final LiveVideoUrlData lMMSCAData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mLiveVideoDecoder.mUrl);

                            String lMMSUrl = lMMSCAData.getValue("raw");
                            String lJSFunctionCalls = lMMSCAData.getValue("urllistjsfuncall");
                            String lJSFunctions = lMMSCAData.getValue("jsfuns");
                            // Must run before the page loads, because the web view callbacks read
                            // the delays, domain and header it sets.
                            initMMSHIVariables(lMMSUrl, lMMSCAData);
                            setJavaScriptFunctionInUrl(lMMSUrl, lJSFunctions, lJSFunctionCalls);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    try {
                                        // A new client is created on every attempt and is given
                                        // this activity as its listener.
                                        mVideoWebView.setWebViewClient(new LiveVideoWebViewClient(lMMSCAData, LiveVideoLoadingActivity.this));
                                        if (mIsDomStorageEnabled != null) {
                                            mVideoWebView.getSettings().setDomStorageEnabled(true);
                                        }

                                        // Loads the raw page with the request headers carried in
                                        // the link data.
                                        mVideoWebView.loadUrl(lMMSUrl, lMMSCAData.getHeader());

                                    } catch (Exception inE) {
                                        showErrorMsg();
                                    }
                                }
                            });
                        } catch (Exception inIgnore) {
                            // Any failure in init or parsing ends in showErrorMsg, which stays
                            // silent while the activity is paused.
                            showErrorMsg();
                        }
                    }
                }).start();
            } else if (lUrlData.startsWith("mmshj")) {
                if (mVideoWebView != null) {
                    mVideoWebView.clearCache(false);
                }
                mIsMmshiLink = true;
                final String lFinalUrlData = lUrlData;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            mLiveVideoDecoder = new MMSHJDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lFinalUrlData)), LiveVideoLoadingActivity.this);
                            mLiveVideoDecoder.init();
                            handleAds(mLiveVideoDecoder);
                            final LiveVideoUrlData lMMSCAData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mLiveVideoDecoder.mUrl);

                            String lMMSUrl = lMMSCAData.getValue("raw");
                            String lJSFunctionCalls = lMMSCAData.getValue("urllistjsfuncall");
                            String lJSFunctions = lMMSCAData.getValue("jsfuns");
                            initMMSHIVariables(lMMSUrl, lMMSCAData);
                            setJavaScriptFunctionInUrl(lMMSUrl, lJSFunctions, lJSFunctionCalls);
                            runOnUiThread(() -> {
                                mVideoWebView.setWebViewClient(new LiveVideoWebViewClient(lMMSCAData, LiveVideoLoadingActivity.this));
                                if (mIsDomStorageEnabled != null) {
                                    mVideoWebView.getSettings().setDomStorageEnabled(true);
                                }
                                mLiveVideoDecoder.load();
                            });
                        } catch (Exception inIgnore) {
                            showErrorMsg();
                        }
                    }
                }).start();

            }  else if (lUrlData.startsWith("mmsha")) {
                // The remaining prefixes all use the AsyncTask path and differ only in the decoder
                // class.
                mLiveVideoDecoder = new MMSHAHlsTokenDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshd")) {
                mLiveVideoDecoder = new MMSHDDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshb")) {
                mLiveVideoDecoder = new MMSHBHlsSecuredWithHeaderDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshf")) {
                mLiveVideoDecoder = new MMSHFM3u8DirectVideoDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshg")) {
                mLiveVideoDecoder = new MMSHDirectVideoWithLBDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("rtmphost://")) {
                mLiveVideoDecoder = new MMSHEDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("httphost://")) {
                mLiveVideoDecoder = new MMSHFM3u8DirectVideoDecoder(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)), this);
                new LiveVideoLoaderTask(this).execute(mLiveVideoDecoder);
            } else if (lUrlData.startsWith("mmshc")) {
                // mmshc links are ignored
            } else if (lUrlData.startsWith("mmshh")) {
                // The link already carries the video URL, so the player starts without a decoder
                // or WebView.
                playMmshhEncodedDirectLink(LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(lUrlData)));
            } else if (lUrlData.startsWith("mmsh")) {
                // Any other "mmsh" variant gets the update prompt and no playback.
                showUpdateDialog(lUrlData);
            } else {
                // Links with no known prefix go to PlayerActivity with the same action, extras and
                // data, and this activity closes.
                String lAction = lIntent.getAction();
                Bundle lExtras = lIntent.getExtras();
                Uri    lUri    = lIntent.getData();
                Intent lNewIntent = new Intent();
                lNewIntent.setClass(this, PlayerActivity.class);
                if (lAction != null) {
                    lNewIntent.setAction(lAction);
                }
                if (lExtras != null) {
                    lNewIntent.putExtras(lExtras);
                }
                if (lUri != null) {
                    lNewIntent.setData(lUri);
                }
                startActivity(lNewIntent);
                LiveVideoLoadingActivity.this.finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Fallbacks: 2 s before injecting JavaScript, 60 s before the error dialog, 5 wrong-domain
     * restarts, a no-response maximum of 2, and a 0 s retry delay, which turns that retry off.
     */
    private void initMMSHIVariables(String inMMsUrl, LiveVideoUrlData inMMSCAData)
    {
        // Replaces the decoder's header bundle, so every later playVideo call passes these player
        // headers.
        mLiveVideoDecoder.mExoPlayerHeaderBundle = inMMSCAData.getPlayerHeader();
        mMMSHiRequestUrl = inMMsUrl;
        mDelayToCallJSFunction   = Utility.getInt(inMMSCAData.getValue("delaycalljsfuns"), 2);
        mDelayToCallErrorDialog  = Utility.getInt(inMMSCAData.getValue("delayerrord"), 60);
        mMaxRetryCount           = Utility.getInt(inMMSCAData.getValue("time"), 5);
        mProperLinkDomain        = inMMSCAData.getValue("urldomain");
        mIsDomStorageEnabled     = inMMSCAData.getValue("domsenable");
        mMaxRetryIfNoResponseCount = Utility.getInt(inMMSCAData.getValue("retrynorespcount"), 2);
        mRetryDelayIfNoResponse    = Utility.getInt(inMMSCAData.getValue("retrynorespdelay"), 0);
   }

    /**
     * Builds a fresh map on each attempt. For example, functions "a()&b()&c()" with URLs "u1&u2"
     * give u1→a() and u2→b(), then c() replaces b() under u2. With no URL list, every function is
     * keyed by the raw URL and only the last one remains. An exception leaves the map partly
     * filled.
     */
    private void setJavaScriptFunctionInUrl(String inMMsUrl, String inJSFunction, String inJSFunctionCall)
    {
        try {
            String[] lFuns    = null;
            String[] lFunCall = null;
            if (inJSFunction != null) {
                lFuns = inJSFunction.split("&");
            }
            if (inJSFunctionCall != null) {
                lFunCall = inJSFunctionCall.split("&");
            }
            mUrlJSFunctionMap = new HashMap<String, String>();
            if (lFuns != null) {
                for (int i = 0; i < lFuns.length; i++) {
                    String lFunName = lFuns[i];
                    // Functions without their own URL reuse the last URL seen
                    if (lFunCall != null && lFunCall.length > i) {
                        inMMsUrl = lFunCall[i];
                    }
                    mUrlJSFunctionMap.put(inMMsUrl, lFunName);
                }
            }
        } catch (Exception inE) {
        }
    }

    /**
     * Always shows the country-blocked text, and only in the foreground; nothing is queued for
     * later.
     */
    private void showErrorMsg()
    {
        if (mIsRunning) {
            handleError(true);
        }
    }

    private void showUpdateDialog(String inMMsUrl)
    {
        DownloaderConfigInfo.showUpdatePlayer(LiveVideoLoadingActivity.this, inMMsUrl);
    }

    private void playMmshhEncodedDirectLink(String inMMshHUrl)
    {
        LiveVideoUrlData lMMSCAData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(inMMshHUrl);
        String           lVideoUrl  = lMMSCAData.getValue("raw");
        // -1 is passed when "adm-pos" is absent or unreadable.
        int              lBannerAdPos = Utility.getInt(lMMSCAData.getValue("adm-pos"), -1);

        playVideo(lVideoUrl,
                  lMMSCAData.getPlayerHeader(),
                  Utility.isUseOkHttp(lMMSCAData.getValue("useokhttp")),
                  lBannerAdPos);
    }

    @Override
    public void playVideo(String inVideo,
                          Bundle inHeader,
                          boolean inIsUseOkHttp,
                          int inAdBannerPos)
    {
        // Pending error and retry timers and any open dialog are cleared before the destroyed
        // check, so they are cancelled even when the link is dropped.
        removeErrorMsgHandler();
        clearRetryRunnable();
        closeErrorDialog();
        if (mIsDestroyed) {
            return;
        }
        if (mIsRunning) {
            StartActivityUtility.launchPlayer(LiveVideoLoadingActivity.this,
                                              getProperUrl(inVideo),
                                              inHeader,
                                              inIsUseOkHttp,
                                              inAdBannerPos);
            // mVideoUrlLoaded is reset because finish() does not end the activity at once, and a
            // later onResume must not launch the same link twice.
            mIsPlayerStarted = true;
            LiveVideoLoadingActivity.this.finish();
            mVideoUrlLoaded = null;
        } else {
            // The raw URL is kept; getProperUrl is applied when onResume replays it.
            mVideoUrlLoaded      = inVideo;
       }
    }

    private void closeErrorDialog() {
        if (mLinkErrorAlert != null && mLinkErrorAlert.isShowing()) {
            mLinkErrorAlert.dismiss();
        }
    }

    /**
     * Wraps the URL with the decoder's "url_prefix" and "url_suffix" when they are non-empty; for
     * example, prefix "A/" and suffix "?b" turn "x" into "A/x?b". Any exception while reading them
     * leaves the URL unchanged.
     */
    private String getProperUrl(String inUrl)
    {
        String lUrlPrefix = null, lUrlSuffix = null;
        try {
            if (mLiveVideoDecoder != null) {
                lUrlPrefix = mLiveVideoDecoder.getValue("url_prefix");
                lUrlSuffix = mLiveVideoDecoder.getValue("url_suffix");
            }
        } catch (Exception inE) {

        }
        if (lUrlPrefix != null && !TextUtils.isEmpty(lUrlPrefix)) {
            inUrl = lUrlPrefix + inUrl;
        }
        if (lUrlSuffix != null && !TextUtils.isEmpty(lUrlSuffix)) {
            inUrl = inUrl + lUrlSuffix;
        }
        return inUrl;
    }

    private void removeErrorMsgHandler()
    {
        try {
            if (mWebHandler != null && mIsMmshiLink) {
                // removeCallbacks drops every pending post of this one Runnable, including those
                // queued by earlier page loads.
                mWebHandler.removeCallbacks(mMmshiRunnable);
            }
        } catch (Exception inIgnore) {

        }
    }

    /**
     * Posted after each injected JavaScript call. When it fires, it shows the error unless the
     * player has started or a wrong-domain restart is under way, then it clears mRetrying so the
     * next firing counts.
     */
    private Runnable mMmshiRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mIsPlayerStarted && !mRetrying) {
                showErrorMsg();
            }
            mRetrying = false;
        }
    };

    @Override
    public void handleError(final String inErrorMessage)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the caller's own message with the generic title.
                createDialog("Cannot play video", inErrorMessage);
            }
        });
    }

    /**
     * Lets the web view side add or replace the function run for a page; a repeated URL overwrites
     * its earlier entry.
     */
    @Override
    public void setFunctionInPage(String inUrlAddress, String inFunction) {
        try {
            if (mUrlJSFunctionMap == null) {
                mUrlJSFunctionMap = new HashMap<String, String>();
            }
            mUrlJSFunctionMap.put(inUrlAddress, inFunction);

        } catch (Exception inIgnore) {

        }
    }

    @Override
    public void handleError(boolean inIsBlockedByCountry)
    {
        runOnUiThread(() -> {
            if (inIsBlockedByCountry) {
                createDialog("Not available in your country", "Sorry, This live stream is not available in your country. Your government has blocked this live stream");
            } else {
                createDialog("Cannot play video", "Sorry, Video cannot be loaded this time. Please retry");
            }
        });
    }


    @Override
    public void loadDataInWebView(String inData, String mimeType, String encoding, String inBaseUrl, String historyUrl) {
        // A base URL is used only when it starts with "http", so relative resources resolve
        // against it. Otherwise the data loads with no base, and historyUrl is not used.
        if (inBaseUrl != null && inBaseUrl.startsWith("http")) {
            mVideoWebView.loadDataWithBaseURL(inBaseUrl, inData, mimeType, encoding, historyUrl);
        } else {
            mVideoWebView.loadData(inData, mimeType, encoding);
        }
    }

    @Override
    public void onLinkFromWebPage(ArrayList<String> inLinks, String inUrl, int inIndex) {

        // Example with the default maximum of 5: the first five links outside the domain each
        // restart loading, raising mRetryCount to 5, and the next one outside it shows the error.
        // A null mProperLinkDomain skips both checks, so the first link plays.
        if (mProperLinkDomain != null && mRetryCount < mMaxRetryCount && !inUrl.contains(mProperLinkDomain)) {
            mRetryCount++;
            mRetrying = true;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The restart runs on the UI thread: the old page is blanked and a new
                    // dispatch starts a new worker.
                    clearWebView();
                    startLiveVideoLinkDownload();
                }
            });

        } else if (mRetryCount == mMaxRetryCount && mProperLinkDomain != null && !inUrl.contains(mProperLinkDomain)) {
            showErrorMsg();

        } else {
            // The first accepted link wins; later reports are ignored.
            if (!mIsPlayerStarted) {
                mIsPlayerStarted = true;
                playVideo(inUrl,
                          mLiveVideoDecoder.mExoPlayerHeaderBundle,
                          mLiveVideoDecoder.mIsOkHttp,
                          mLiveVideoDecoder.mBannerAdPos);
                clearWebView();
            }
        }
    }

    /**
     * Posted to the UI thread because callers may run on other threads; a blank page stops the
     * current page's scripts.
     */
    private void clearWebView()
    {
        if (mVideoWebView != null) {
            runOnUiThread(() -> {
                if (mVideoWebView != null) {
                    mVideoWebView.loadUrl("about:blank");
                }
            });
        }
    }

    @Override
    public void onPageFinished(ArrayList<String> inLinks, final String inUrl, int inIndex) {
        try {
            if (mIsDestroyed) {
                return;
            }
            // Only pages with a mapped function, and only before the player starts, trigger the
            // delayed script.
            if (inUrl != null && !inUrl.equalsIgnoreCase("about:blank") && !mIsPlayerStarted) {
                if (mUrlJSFunctionMap != null && mUrlJSFunctionMap.containsKey(inUrl)) {

                    // After mDelayToCallJSFunction seconds, this runs the mapped JavaScript, arms
                    // the error timer and may schedule a no-response reload.
                    mWebHandler.postDelayed(() -> {
                        try {
                            String lFucName = mUrlJSFunctionMap.get(inUrl);
                            mVideoWebView.loadUrl("javascript:" + lFucName);
                            mWebHandler.postDelayed(mMmshiRunnable, mDelayToCallErrorDialog * 1000);
                            if (mIsMmshiLink && mRetryDelayIfNoResponse > 0) {
                                int     lWaitTime = 1000 * mRetryDelayIfNoResponse;
                                long lCurrentTime = System.currentTimeMillis();
                                long     lTimeGap = lCurrentTime - mRetryPostedTime;
                                // Example: with a 10 s delay and a maximum of 2, the first
                                // finished page posts a reload for 10 s later and raises the
                                // counter from 1 to 2, so no further reload is posted. The
                                // time-gap test also blocks a second post within the wait window.
                                if ((mRetryPostedTime == 0 || lTimeGap > lWaitTime)
                                        && mNoResponseRetryCount < mMaxRetryIfNoResponseCount) {

                                    mNoResponseRetryCount++;
                                    mRetryPostedTime = lCurrentTime;
                                    mWebHandler.postDelayed(mRetryLinkIfNoResponse, lWaitTime);
                                }
                            }
                        } catch (Exception inE) { }
                    }, mDelayToCallJSFunction * 1000);
                }
            }
        } catch (Exception inIgnore) {

        }
    }
    @Override
    public void onReceivedError(WebResourceRequest request, WebResourceError error)
    {
        try {
            if (!mIsPlayerStarted) {
                // getErrorCode needs API 23. On that path, only a host-lookup failure on the
                // initial page counts, and other resource errors are ignored. Otherwise an error
                // shows only when the device is offline.
                if (mMMSHiRequestUrl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int lErrorCode = error.getErrorCode();
                    if (request.getUrl().toString().equalsIgnoreCase(mMMSHiRequestUrl) && lErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        showErrorMsg();
                    }
                } else if (!Utility.isOnline()) {
                    showErrorMsg();
                }
            }
        } catch (Exception inE) {
        }
    }

    protected void createDialog(String inTitle, String inMsg)
    {
        // Cancels a pending reload so the page does not restart behind the dialog.
        clearRetryRunnable();
        // At most one dialog is shown at a time, and none while paused.
        if (mIsRunning &&
            (mLinkErrorAlert == null ||
            !mLinkErrorAlert.isShowing())) {

            AlertDialog.Builder lBuilder = new AlertDialog.Builder(this);
            lBuilder.setTitle(inTitle)
                    .setMessage(inMsg)
                    .setCancelable(false)
                    .setPositiveButton("RETRY", (dialog, which) -> {
                        // RETRY re-runs the whole dispatch from the intent.
                        startLiveVideoLinkDownload();
                    })
                    .setNegativeButton("CANCEL", (dialog, which) -> {
                        dialog.dismiss();
                        clearWebView();
                        finish();
                    });

            // This later call overrides the earlier setCancelable(false), so the back key cancels
            // the dialog and the cancel listener finishes the activity.
            lBuilder.setCancelable(true);
            lBuilder.setOnCancelListener(dialog -> {
                finish();
                clearWebView();
            });

            mLinkErrorAlert = lBuilder.create();

            if (mIsRunning) {
                mLinkErrorAlert.show();
            }
        }
    }

    /**
     * Posted by onPageFinished; reloads from the intent if the player still has not started.
     */
    private Runnable mRetryLinkIfNoResponse = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mIsDestroyed && !mIsPlayerStarted) {
                startLiveVideoLinkDownload();
            }
        }
    };

    private void clearRetryRunnable() {
        try {
            if (mIsMmshiLink && mWebHandler != null && mRetryLinkIfNoResponse != null) {
                mWebHandler.removeCallbacks(mRetryLinkIfNoResponse);
            }
        } catch (Exception inIgnore) {

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; afterwards the page is blanked and both timers are removed
        // so they cannot fire later.
        super.onBackPressed();
        clearWebView();
        removeErrorMsgHandler();
        clearRetryRunnable();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The flag makes playVideo, onPageFinished and the retry runnable return without acting on
        // later callbacks.
        mIsDestroyed = true;
        if (mLiveVideoDecoder != null) {
            mLiveVideoDecoder.onDestroy();
        }
    }

    /**
     * Runs the decoder's init on a background thread, then its load and the listener's
     * onPostExecute on the main thread.
     */
    static class LiveVideoLoaderTask extends AsyncTask<LiveVideoDecoder, Void, LiveVideoDecoder>
    {
        private final ILinkLoadedListener mLinkLoadedListener;

        LiveVideoLoaderTask(ILinkLoadedListener inListener) {
            mLinkLoadedListener = inListener;
        }
        @Override
        protected LiveVideoDecoder doInBackground(LiveVideoDecoder... inVideoDecoder) {
            LiveVideoDecoder lVideoDecoder = inVideoDecoder[0];
            lVideoDecoder.init();

            return lVideoDecoder;
        }

        @Override
        protected void onPostExecute(LiveVideoDecoder inVideoDecoder)
        {
            // load must follow init, which doInBackground has already finished.
            inVideoDecoder.load();
            if (mLinkLoadedListener != null) {
                mLinkLoadedListener.onPostExecute(inVideoDecoder);
            }
        }
    }
}
