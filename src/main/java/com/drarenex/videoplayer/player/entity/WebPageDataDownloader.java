/*
 * Stores a fetched page and collects every piece of text that lies between a start and an end
 * marker. For example, start "function " and end "(" on "function a(){} function b(){}" give ["a",
 * "b"].
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;

/**
 * Keeps a page and the function names found in it between the start and end strings.
 */
public class WebPageDataDownloader implements IVideoMeta {

    private final String mStart;
    private final String mEnd;
    public String mWebData;
    public ArrayList<String> mFunctionNameList;

    public WebPageDataDownloader(String start, String end) {
        mStart = start;
        mEnd = end;
    }

    @Override
    public boolean parse(String data) {
        // The page is kept even when the markers are missing and parsing fails.
        mWebData = data;
        if (mStart == null || mEnd == null) {
            return false;
        }
        mFunctionNameList = new ArrayList<>();
        int startOf = data.indexOf(mStart);
        while (startOf > -1) {
            int nameStart = startOf + mStart.length();
            int endOf = data.indexOf(mEnd, nameStart);
            // A start marker with no end after it stops the scan; names found so far are kept.
            if (endOf < 0) {
                break;
            }
            mFunctionNameList.add(data.substring(nameStart, endOf));
            // The next search begins after the end marker, so matches never overlap.
            startOf = data.indexOf(mStart, endOf + mEnd.length());
        }
        return !mFunctionNameList.isEmpty();
    }
}
