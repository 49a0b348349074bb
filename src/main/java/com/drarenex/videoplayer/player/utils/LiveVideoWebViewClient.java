package com.drarenex.videoplayer.player.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LiveVideoUrlData;
import com.drarenex.videoplayer.utils.Utility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class LiveVideoWebViewClient extends WebViewClient {
    private final int mIndexToPlay;
    private final String mSearchKey;
    private final IPlayableLink mPlayableLink;
    private final String mBlockItemsInWebPage;
    private int mFoundUrlIndex = -1;
    private ArrayList<String> mUrlWithSearchKey = new ArrayList<>();

    public LiveVideoWebViewClient(LiveVideoUrlData liveVideoUrlData , IPlayableLink playableLink) {
        int index = Utility.getInt(liveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.PLAYING_INDEX), 0);
        String key = liveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.SEARCH_TERM_FOR_URL);
        mBlockItemsInWebPage = liveVideoUrlData.getValue(LiveVideoPlayerUrlUtility.BLOCK_ITEMS_IN_WEB_PAGE);
        if (key == null) {
            key = ".m3u8";
        } mSearchKey = key;
        mIndexToPlay = index;
        mPlayableLink = playableLink;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse wrs = null;
        try {
            ByteArrayInputStream DUMMY_NOT_FOUND = new ByteArrayInputStream("".getBytes());
            if (url == null || mBlockItemsInWebPage == null) {} else {
                String[] rootUrls = mBlockItemsInWebPage.split("&");
                for (int i = 0; i < rootUrls.length; i++) {
                    if (url.contains(rootUrls[i])) {
                        wrs = new WebResourceResponse("text/plain", "utf-8", DUMMY_NOT_FOUND); return wrs;
                    }
                }
            }
            if (url != null && url.contains(mSearchKey)) {
                if (!mUrlWithSearchKey.contains(url)) {
                    mUrlWithSearchKey.add(url);
                    mFoundUrlIndex = mFoundUrlIndex + 1;
                }
                if (mPlayableLink != null) {
                    if (mIndexToPlay == mFoundUrlIndex) {
                        mPlayableLink.onLinkFromWebPage(mUrlWithSearchKey, url, mFoundUrlIndex);
                        mFoundUrlIndex = 0;
                    }
                }
                wrs = new WebResourceResponse("text/plain", "utf-8", DUMMY_NOT_FOUND);
            }
        } catch (Exception e) {}
        return wrs;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mPlayableLink.onPageFinished(mUrlWithSearchKey, url, mIndexToPlay);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        mPlayableLink.onReceivedError(request, error);
    }
}
