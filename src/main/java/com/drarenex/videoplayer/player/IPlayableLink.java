package com.drarenex.videoplayer.player;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.ArrayList;

/**
 * Callbacks a link resolver uses to hand back a playable URL, an error, or work to be done in a
 * web page.
 */
public interface IPlayableLink {
    void playVideo(String videoUrl, Bundle headers, boolean isDrmProtected, int adRenderType);
    void handleError(boolean forceHanbleError);
    void handleError(String message);
    void loadDataInWebView(String script, String userAgent, String postData, String referer, String origin);
    void setFunctionInPage(String javascript, String functionname);
    void onLinkFromWebPage(ArrayList<String> links, String userAgent, int started);
    void onPageFinished(ArrayList<String> links, String userAgent, int started);
    void onReceivedError(WebResourceRequest request, WebResourceError error);
}
