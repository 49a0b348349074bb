package com.drarenex.videoplayer.player.linkdecoders;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.WebPageDataDownloader;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;

public class MMSHJDecoder extends LiveVideoDecoder {
    private String mVideoBaseUrl;
    private String mFunctionStartString;
    private String mFunctionEndString;
    private String mWebPageUrl;
    private boolean mIsDestroyed;
    private int mIndexOfFunction;
    public ArrayList<String> mFunctionsInPageList;

    public MMSHJDecoder(String url, IPlayableLink playableLink) {
        super(url, playableLink);
    }

    @Override
    public void load() {
        downloadHtmlData();
    }

    private void downloadHtmlData() {
        mWebPageUrl = mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.RAW);
        mVideoBaseUrl = mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.VIDEO_BASE_URL);
        mFunctionStartString = mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.JS_FUNCTION_START);
        mFunctionEndString = mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.JS_FUNCTION_END);
        mIndexOfFunction = Utility.getInt(mLiveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.INDEX_OF_THE_FUNCTION), 0);
        Utility.sendGetRequest(mWebPageUrl, new WebPageDataDownloader(mFunctionStartString, mFunctionEndString), this, this, mLiveVideoUrlData.getHeader());
    }

    @Override
    public void init() {
        mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mUrl);
        initVariables(mLiveVideoUrlData);
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null) {
            mPlayableLink.handleError(false);
        }
    }

    @Override
    public void onResponse(IVideoMeta iVideoMeta) {
        if (mIsDestroyed) {
            return;
        }
        WebPageDataDownloader dataDownloader = (WebPageDataDownloader) iVideoMeta;
        if (mPlayableLink != null) {
            if (dataDownloader.mWebData != null) {
                ArrayList<String> functionsList = dataDownloader.mFunctionNameList;
                if (functionsList != null && functionsList.size() > mIndexOfFunction) {
                    mPlayableLink.setFunctionInPage(mWebPageUrl, functionsList.get(mIndexOfFunction));
                }
                mPlayableLink.loadDataInWebView(dataDownloader.mWebData, "text/html", "UTF-8", mVideoBaseUrl, mWebPageUrl);
                mPlayableLink.onPageFinished(null, mWebPageUrl, 0);
            } else {
                mPlayableLink.handleError(false);
            }
        }
    }
}
