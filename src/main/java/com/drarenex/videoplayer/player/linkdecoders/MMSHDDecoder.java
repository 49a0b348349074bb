/*
 * Fetches the "raw" page through JavascriptFunctionReplacerData, given either the inline
 * "js_script" or JavaScript first downloaded from "jsdowndurl". When at least one function name
 * was parsed, the page data is loaded into the web view. An empty or missing list triggers a
 * delayed retry while the "time" count is above 1. After that, handleError reports whether the
 * page looks gov-blocked. The script is downloaded only once; a retry fetches the page again with
 * the script kept in mDownloadedJsData.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.JavaScriptData;
import com.drarenex.videoplayer.player.entity.JavascriptFunctionReplacerData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;

public class MMSHDDecoder extends LiveVideoDecoder {
	private String mVideoBaseUrl;
	private String mWebPageUrlToLoad;
	private Handler mHandler;
	private boolean mIsDestroyed;
	private String mDownloadedJsData;
	private int mNoOfRetries;

    private Runnable mRetryRunnable;

	public MMSHDDecoder(String pUrl, IPlayableLink pPlayableLink) {
		super(pUrl, pPlayableLink);
	}

	@Override
	public void init() {
		mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mUrl);
		mVideoBaseUrl = mLiveVideoUrlData.getValue("vbaseurl");
        initVariables(mLiveVideoUrlData);
    }

	@Override
	public void onDestroy() {
		mIsDestroyed = true;
	}

	@Override
	public void load() {
        mHandler = new Handler();

        final String jsUrl = mLiveVideoUrlData.getValue("jsdowndurl");
        // The fallback here is -1, so a missing "time" value means no retries.
        mNoOfRetries = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(
                mLiveVideoUrlData.getValue("time"), -1);

        final String jsScript = mLiveVideoUrlData.getValue("js_script");
        // Without "jsdowndurl", the inline "js_script" value is used directly, and kept for a retry.
        if (jsUrl == null) {
            mDownloadedJsData = jsScript;
            playUrl(mDownloadedJsData);
        } else {
            downloadJs(jsUrl);
        }
	}

    private void playUrl(String pJsScriptRaw) {
		mWebPageUrlToLoad = mLiveVideoUrlData.getValue("raw");

		final String key = mLiveVideoUrlData.getValue(
				"jsrlwebkey");
		int playingIndex = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(
				mLiveVideoUrlData.getValue("playingindex"),
				0);

		// Without a "raw" URL the decoder reports an error at once through onErrorResponse(null).
		if (mWebPageUrlToLoad != null) {
			Utility.sendGetRequest(
					mWebPageUrlToLoad,
					new JavascriptFunctionReplacerData(
							mLiveVideoUrlData.getValue("jsfuctionstart"),
                            mLiveVideoUrlData.getValue("jsfuctionend"),
                            key, pJsScriptRaw, playingIndex), this, this,
                    mLiveVideoUrlData.getHeader());
		} else {
			onErrorResponse(null);
		}
	}

	private void downloadJs(String pJsUrl) {
        // The script download is sent with no extra headers.
        Utility.sendGetRequest(pJsUrl, new JavaScriptData(), this, this, null);
    }

	@Override
	public void onResponse(IVideoMeta response) {
        if (mIsDestroyed) {
            return;
        }
		if (response instanceof JavascriptFunctionReplacerData) {
			JavascriptFunctionReplacerData js = (JavascriptFunctionReplacerData) response;

			// From the generated webdata, Find out parsed js function name
			ArrayList <String> functionNameList = js.getFunctionNameList();
			if (functionNameList == null || functionNameList.isEmpty()){
			    // For example, time=3 allows two delayed page fetches before the error is
			    // reported.
			    if (mNoOfRetries > 1) {
                    mNoOfRetries--;
			        retry();
                } else if (mPlayableLink != null) {
                    mPlayableLink.handleError(Utility.isGovBlockedUrl(js.getmWebData()));
                }
            } else if (mPlayableLink != null) {
				// Passes both the "vbaseurl" base and the page URL that was just fetched.
				mPlayableLink.loadDataInWebView(js.getmWebData(), "text/html", "UTF-8", mVideoBaseUrl, mWebPageUrlToLoad);
			}
		} else if (response instanceof JavaScriptData){
            JavaScriptData js = (JavaScriptData) response;

            // Once the download arrives, the page request starts, the same as with an inline
            // script.
            mDownloadedJsData =  js.getJavaScriptdata();
            playUrl(mDownloadedJsData);
        }
	}

    private void retry() {
        final long delay = LiveVideoPlayerUrlUtility.getNoOfTimesLong(
                mLiveVideoUrlData.getValue("delay"), LiveVideoPlayerUrlUtility.DEFAULT_RETRY_DELAY);

        // One Runnable is created on first use and reused for every retry. It checks mIsDestroyed
        // again because the decoder may be destroyed during the delay.
        if (mRetryRunnable == null) {
            mRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroyed) {
                        playUrl(mDownloadedJsData);
                    }
                }
            };
        }

        if (mHandler != null) {
            mHandler.postDelayed(mRetryRunnable, delay);
        }
    }

    @Override
	public void onErrorResponse(VolleyError volleyError) {
		if (mPlayableLink != null) {
			mPlayableLink.handleError(false);
		}
	}
}
