package com.drarenex.videoplayer.player.linkdecoders;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.M3u8LiveVideoDecodeData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;

public class MMSHFM3u8DirectVideoDecoder extends LiveVideoDecoder {
    private int mNoOfRetries;
    private Handler mHandler;
    private String mSearchValue;
    private boolean mIsDestroyed;

    public MMSHFM3u8DirectVideoDecoder(String url, IPlayableLink playableLink) {
        super(url, playableLink);
    }

    @Override
    public void init() {
        mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(trimStreaching(mUrl));
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
    }

    @Override
    public void load() {
        mHandler = new Handler();
        initVariables(mLiveVideoUrlData);
        mNoOfRetries = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.TIME), 1);
        playUrl();
    }

    private String trimStreaching(String url) {
        int index = url.indexOf("stretching=");
        if (index > -1) {
            String searchValue = url.substring(index, url.length()).replaceAll("stretching=", "")
                    .replaceAll("/", "");
            if (searchValue != null && !TextUtils.isEmpty(searchValue)) {
                mSearchValue = searchValue;
            }
            url = url.substring(0, index);
        }
        return url;
    }

    private void playUrl() {
        Utility.sendGetRequest(mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.RAW), new M3u8LiveVideoDecodeData(mSearchValue), this, this, mLiveVideoUrlData.getHeader());
    }

    @Override
    public void onResponse(IVideoMeta iVideoMeta) {
        if (mIsDestroyed) {
            return;
        }
        M3u8LiveVideoDecodeData m3u8LiveVideoDecodeData = (M3u8LiveVideoDecodeData) iVideoMeta;
        ArrayList<String> urlsInPage = m3u8LiveVideoDecodeData.getUrlsInPage();
        if (urlsInPage != null && urlsInPage.size() > 0) {
            int index = LiveVideoPlayerUrlUtility.getNoOfTimesInteger(mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.PLAYING_INDEX), 0);
            if (urlsInPage.size() == 1 || index < 0) {
                playVideo(urlsInPage.get(0));
            } else {
                if (index < urlsInPage.size()) {
                    playVideo(urlsInPage.get(index));
                } else {
                    playVideo(urlsInPage.get(urlsInPage.size() - 1));
                }
            }
        } else {
            if (mNoOfRetries > 1) {
                --mNoOfRetries;
                retry();
            } else {
                if (mPlayableLink != null) {
                    mPlayableLink.handleError(m3u8LiveVideoDecodeData.mIsGovBlocked);
                }
            }
        }
    }

    protected void playVideo(String url) {
        if (!mIsDestroyed) {
            if (mPlayableLink != null) {
                mPlayableLink.playVideo(url, mLiveVideoUrlData.getPlayerHeader(), mIsOkHttp, mBannerAdPos);
            }
        }
    }

    private void retry() {
        long delay = LiveVideoPlayerUrlUtility.getNoOfTimesLong(mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.DELAY), LiveVideoPlayerUrlUtility.DEFAULT_RETRY_DELAY);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playUrl();
            }
        }, delay);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null) {
            mPlayableLink.handleError(false);
        }
    }
}
