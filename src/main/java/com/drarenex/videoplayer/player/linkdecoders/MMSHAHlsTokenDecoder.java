/*
 * Resolves a link by following a chain of pages. Each "&"-separated part of "searchtermforurl" is
 * one hop. The first URL found on each page becomes the next request, sent with the previous page
 * as Referer. After the last term, that page is fetched through JavascriptFunctionReplacerData and
 * the result is loaded into the web view with "vbaseurl" as base. If a hop reports its term
 * missing, the same request is repeated after a delay, up to the "time" count. Responses that
 * arrive after onDestroy are ignored.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.JavascriptFunctionReplacerData;
import com.drarenex.videoplayer.player.entity.M3u8LiveVideoDecodeData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.HashMap;

public class MMSHAHlsTokenDecoder extends LiveVideoDecoder {
	
	private String[] mSearchTermArray;
	private int mCurIndex;
	private boolean mIsDestroyed;
	private String mVideoBaseUrl;
    private int mNoOfRetries;
    private Handler mHandler;
    private String mUrlSearchTermInpage;
    private String mCurVideoPlaybackUrl;
    private HashMap<String, String> mReqHeaders;

	
	public MMSHAHlsTokenDecoder(String pUrl, IPlayableLink pPlayableLink) {
		super(pUrl, pPlayableLink);
	}
	
	@Override
	public void init() {
		mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mUrl);

        // This counts attempts including the first one. A count of 1, the fallback passed here,
        // leaves no retries, because a retry needs a count above 1.
        mNoOfRetries = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(mLiveVideoUrlData.getValue("time"), 1);
        initVariables(mLiveVideoUrlData);
	}

	@Override
	public void onDestroy() {
		mIsDestroyed = true;
	}
	
	@Override
	public void load() {
        // The Handler is created here, so load must run on a thread with a Looper. Delayed retries
        // are posted back to that thread.
        mHandler = new Handler();
		String host = mLiveVideoUrlData.getValue("raw");
		String searchTerm = mLiveVideoUrlData.getValue(
				"searchtermforurl");
		mVideoBaseUrl = mLiveVideoUrlData.getValue(
				"vbaseurl");
		// For example, "a&b" gives two hops: the "raw" page is searched for "a", then the URL
		// found there is searched for "b".
		mSearchTermArray = searchTerm.split("&");
		mCurIndex = 0;

		playUrl(host, mLiveVideoUrlData.getHeader(), mSearchTermArray[mCurIndex]);
	}

	private void playUrl(String pUrl, HashMap<String, String> pReqHeader, String pSearchTermInpage) {
        // Saved so that retry can send exactly this request again.
        mCurVideoPlaybackUrl = pUrl;
        mReqHeaders = pReqHeader;
        mUrlSearchTermInpage = pSearchTermInpage;

		M3u8LiveVideoDecodeData m3u8LiveVideoDecodeData =  new M3u8LiveVideoDecodeData(pSearchTermInpage);
		m3u8LiveVideoDecodeData.setNextReferer(pUrl);
        Utility.sendGetRequest(pUrl, m3u8LiveVideoDecodeData, this, this, pReqHeader);
    }
	
	@Override
	public void onResponse(IVideoMeta response) {
	    if (mIsDestroyed) {
	        return;
        }
		if (response instanceof M3u8LiveVideoDecodeData) {
			M3u8LiveVideoDecodeData m3u8LiveVideoDecodeData = (M3u8LiveVideoDecodeData) response;
			// The term was not on the page, so this hop is retried. For example, with time=3 there
			// are up to two delayed retries before handleError, which passes on the gov-blocked
			// flag.
			if (m3u8LiveVideoDecodeData.mIsNotPresentAtStart) {
                final long delay = LiveVideoPlayerUrlUtility.getNoOfTimesLong(mLiveVideoUrlData.getValue("delay"), LiveVideoPlayerUrlUtility.DEFAULT_RETRY_DELAY);
                if (mNoOfRetries > 1) {
                    mNoOfRetries--;
                    retry(delay);
                } else if (mPlayableLink != null){
                    mPlayableLink.handleError(m3u8LiveVideoDecodeData.mIsGovBlocked);
                }

			} else {
				// The term was found, so move on to the next one. While terms remain, follow the
				// first URL found on the page, with this page as Referer.
				mCurIndex++;
				if (mCurIndex < mSearchTermArray.length) {
					playUrl(m3u8LiveVideoDecodeData.getUrlsInPage().get(0),
                            getNewHeader(m3u8LiveVideoDecodeData.getNextRefererUrl()),
                            mSearchTermArray[mCurIndex]);
				} else {
					// This was the last hop. The JavaScript key, function markers and
					// "playingindex" (default 0) come from the URL data, and no script text is
					// passed.
					final String loadUrl = m3u8LiveVideoDecodeData.getUrlsInPage().get(0);
                    final HashMap<String, String> header = getNewHeader(m3u8LiveVideoDecodeData.getNextRefererUrl());
                    final String key = mLiveVideoUrlData.getValue("jsrlwebkey");
                    final int playingIndex = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(
                            mLiveVideoUrlData.getValue("playingindex"), 0);
                    Utility.sendGetRequest(loadUrl,
                            new JavascriptFunctionReplacerData(
                            mLiveVideoUrlData.getValue("jsfuctionstart"),
                            mLiveVideoUrlData.getValue("jsfuctionend"), key,
                            null, playingIndex), this, this, header);
				}
			}
		} else {
			// Any response that is not M3u8LiveVideoDecodeData is taken to be the
			// JavascriptFunctionReplacerData sent after the last hop.
			JavascriptFunctionReplacerData js =  (JavascriptFunctionReplacerData) response;

			if (mPlayableLink != null) {
			    mPlayableLink.loadDataInWebView(js.getmWebData(), "text/html", "UTF-8", mVideoBaseUrl, null);
            }
		}
	}

    /**
     * Repeats the request saved by playUrl, so a retry stays on the current hop and search term.
     */
    private void retry(long pDelay) {
        if (mIsDestroyed) {
            return;
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playUrl(mCurVideoPlaybackUrl, mReqHeaders, mUrlSearchTermInpage);
                }
            }, pDelay);
        }
    }

	private HashMap<String, String> getNewHeader(String pNextReferUrl) {
		// Builds a new map from the configured headers and sets Referer only in that map, so each
		// hop gets its own Referer.
		HashMap<String, String> newHeader = new HashMap<String, String>(mLiveVideoUrlData.getHeader());
		newHeader.put("Referer", pNextReferUrl);
		return newHeader;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null) {
		    mPlayableLink.handleError(false);
        }
	}
}
