/*
 * Declares the callbacks a link-resolving component reports through: the final video URL with
 * headers, error reports, HTML to load into a WebView, a page function to hook, links found in a
 * web page, page-finished events and WebView load errors.
 */
package com.drarenex.videoplayer.player;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;

public interface IPlayableLink {
    void playVideo(String videoUrl, Bundle headers, boolean isUseOkHttp, int bannerAdPos);
    void handleError(boolean isBlockedByCountry);
    void handleError(String message);
    void loadDataInWebView(String data, String mimeType, String encoding, String baseUrl, String historyUrl);
    void setFunctionInPage(String url, String functionName);
    void onLinkFromWebPage(ArrayList<String> links, String url, int index);
    void onPageFinished(ArrayList<String> links, String url, int index);
    void onReceivedError(WebResourceRequest request, WebResourceError error);
}
