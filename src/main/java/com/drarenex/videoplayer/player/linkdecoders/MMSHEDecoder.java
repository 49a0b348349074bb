/*
 * Resolves a stream in two stages. First the "raw" page is parsed by LiveVideoPKDecodeData for a
 * pk string and, optionally, a load-balancer URL. That URL is then fetched as LoadBalanceData, and
 * the stream URL is assembled from the prefix, the address, "appstr", "$rtmp-raw=" and the saved
 * pk string. mPKString carries the pk from the first response to the second. An empty pk leads to
 * a delayed re-fetch of the page while the "time" count stays above 1. Responses are ignored after
 * onDestroy.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import android.os.Handler;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LiveVideoPKDecodeData;
import com.drarenex.videoplayer.player.entity.LoadBalanceData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

public class MMSHEDecoder extends LiveVideoDecoder {
    private boolean mIsActivityDestroyed;
    private int mNoOfRetries;
    private String mPKString;
    private Handler mHandler;

    public MMSHEDecoder(String pUrl, IPlayableLink pPlayableLink) {
        super(pUrl, pPlayableLink);
    }

    @Override
    public void init() {
        mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlMMSHE(mUrl);
        initVariables(mLiveVideoUrlData);

        // mNoOfRetries stays 0 when there is no URL data, which allows no retries.
        if (mLiveVideoUrlData != null) {
            mNoOfRetries = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(mLiveVideoUrlData.getValue("time"), 1);
        }
    }

    @Override
    public void onDestroy() {
        mIsActivityDestroyed = true;
    }

    @Override
    public void load() {
        // The Handler created here is what retry posts to, so load must run on a thread with a
        // Looper.
        mHandler = new Handler();

        playUrl();
    }

    private void playUrl() {
        String pageUrl = mLiveVideoUrlData.getValue("raw");
        final String removeKey = mLiveVideoUrlData.getValue("remove");
        final String pkPostfixStart = LiveVideoPlayerUrlUtility.parseString(
                mLiveVideoUrlData.getValue("pkkey"), "pk=");
        final String pkEndingPostfixStart = LiveVideoPlayerUrlUtility.parseString(
                mLiveVideoUrlData.getValue("key"), "pk=");
        final String ipUrlSearchKey = mLiveVideoUrlData.getValue("jkip");
        final String ipUrlAppendValue = mLiveVideoUrlData.getValue("snip");

        // The page parser gets the text to remove, the start markers for the pk and its ending,
        // and the "jkip"/"snip" values used to find and extend the IP URL.
        LiveVideoPKDecodeData pkDecodeData
                = new LiveVideoPKDecodeData(removeKey, pkPostfixStart, pkEndingPostfixStart, ipUrlSearchKey, ipUrlAppendValue);
        Utility.sendGetRequest(pageUrl, pkDecodeData, this, this, mLiveVideoUrlData.getHeader());
    }

    @Override
    public void onResponse(IVideoMeta response) {
        if (!mIsActivityDestroyed) {
            if (response instanceof LiveVideoPKDecodeData) {
                LiveVideoPKDecodeData liveVideoPKDecodeData = (LiveVideoPKDecodeData) response;

                String pkString = liveVideoPKDecodeData.getPkString();
                // A null or empty pk counts as a failed page. It is retried while attempts remain;
                // otherwise the gov-blocked flag is passed to handleError.
                if (pkString == null || pkString.isEmpty()) {
                    if (mNoOfRetries > 1) {
                        --mNoOfRetries;
                        retry();
                    } else if (mPlayableLink != null){
                        mPlayableLink.handleError(liveVideoPKDecodeData.mIsGovBlocked);
                    }
                } else {
                    String loadbalanceUrl = liveVideoPKDecodeData.getIpUrl();
                    String id = mLiveVideoUrlData.getValue("id");
                    if (loadbalanceUrl == null) {
                        loadbalanceUrl = mLiveVideoUrlData.getValue("loadbl");
                    } else if (id != null) {
                        loadbalanceUrl = loadbalanceUrl + id;
                    }

                    // Kept because the later LoadBalanceData response does not carry the pk.
                    this.mPKString = pkString;
                    handlePkString(pkString, loadbalanceUrl);
                }
            } else {
                LoadBalanceData loadBalanceData = (LoadBalanceData) response;
                String playingPostfix = mLiveVideoUrlData.getValue("$rtmp-raw=");
                final String pkString = this.mPKString;

                if (loadBalanceData.mLoadBalanceAddress != null) {
                    String prefixRawIP = LiveVideoPlayerUrlUtility.parseString(
                            mLiveVideoUrlData.getValue("prefixip"), "rtmp://");

                    final String postfixRawMixed = mLiveVideoUrlData.getValue("appstr");

                    String urlToPlay = prefixRawIP + loadBalanceData.mLoadBalanceAddress;
                    if (postfixRawMixed != null) {
                        urlToPlay = urlToPlay + postfixRawMixed;
                    }

                    urlToPlay = urlToPlay + playingPostfix + pkString;

                    if (mPlayableLink != null) {
                        // Uses the header bundle that initVariables copied during init.
                        mPlayableLink.playVideo(urlToPlay, mExoPlayerHeaderBundle, mIsOkHttp, mBannerAdPos);
                    }
                } else if (mPlayableLink != null){
                    mPlayableLink.handleError(false);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null){
            mPlayableLink.handleError(false);
        }
    }

    private void handlePkString(String pPkStrLessId, String pLoadBalanceUrl) {
        // Only a URL starting with "http" is requested; null or any other value reports an error.
        if (pLoadBalanceUrl != null && pLoadBalanceUrl.startsWith("http")) {
            Utility.sendGetRequest(pLoadBalanceUrl, new LoadBalanceData(), this, this, mLiveVideoUrlData.getHeader());
        } else if (mPlayableLink != null){
            mPlayableLink.handleError(false);
        }
    }

    /**
     * "delay" is re-read on every retry. The Runnable has no destroyed check, so a retry that
     * fires after onDestroy still sends the request, and onResponse then drops its result.
     */
    private void retry() {
        long delay = LiveVideoPlayerUrlUtility.getNoOfTimesLong(
                mLiveVideoUrlData.getValue("delay"), LiveVideoPlayerUrlUtility.DEFAULT_RETRY_DELAY);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playUrl();
                }
            }, delay);
        }
    }
}
