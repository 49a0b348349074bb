/*
 * Keeps the raw response body as script text; parse stores the data as given and always returns
 * false.
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.volley.IVideoMeta;

public class JavaScriptData implements IVideoMeta {

    private String mJavaScriptdata;

    public String getJavaScriptdata() {
        return mJavaScriptdata;
    }

    @Override
    public boolean parse(String data) {
        mJavaScriptdata = data;
        return false;
    }

}
