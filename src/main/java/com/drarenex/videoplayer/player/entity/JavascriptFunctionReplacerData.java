/*
 * Scans a web page for up to five expressions lying between a start marker and an end marker. It
 * then injects a script that passes the chosen one to window.LIVEVIDEOLOADER.parseVideoLink,
 * placed before a replace key. Null markers fall back to defaults, and a null replace key becomes
 * the closing body tag. After parse, getmWebData returns the page, which is changed only when a
 * match exists at the requested index, and getFunctionNameList returns all matches in that case.
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class JavascriptFunctionReplacerData implements IVideoMeta {

    /**
     * Token in a custom script text that is replaced by the chosen function expression.
     */
    private final static String PLACEHOLDER_TO_FUNCTION = "%%funcplacehold%%";

    private final String mSearchStart, mSerachEnd,mScriptText;
    private String mReplaceKey;
    private String mWebData;
    private ArrayList<String> mFunctionNameList;
    private int mIndex;

    public JavascriptFunctionReplacerData(String searchStart, String serachEnd, String replaceKey, String scriptText, int index) {
        mSearchStart = searchStart;
        mSerachEnd = serachEnd;
        mReplaceKey = replaceKey == null ? "</body>" : replaceKey;
        mIndex = index;
        mScriptText = scriptText;
    }

    @Override
    public boolean parse(String data) {
        mWebData = data;
        /* search is done on a copy without new lines and spaces */
        String trimmedData = mWebData.replaceAll("\n", "").replaceAll(" ", "");
        /* set the search markers */
        String startMarker = mSearchStart != null ? mSearchStart : "\"file\":";
        String endMarker = mSerachEnd != null ? mSerachEnd : ")";
        ArrayList<String> functionNames = null;
        /* get start search first */
        int count = 0, endLastIndex = 0, startOf = trimmedData.indexOf(startMarker);
        // At most five matches are collected, and each search resumes after the previous end
        // marker. With the default markers, the text "file":getUrl(a) yields getUrl(a), because
        // the slice runs from after the start marker through the end of the end marker.
        while (startOf > -1 && count < 5) {
            int endOf = trimmedData.indexOf(endMarker, startOf);
            // A missing end marker after the start (endOf of -1) stops the scan.
            if (endOf > startOf) {
                count++;
                int startIndex = startOf + startMarker.length();
                endLastIndex = endOf + endMarker.length();
                if (functionNames == null) {
                    functionNames = new ArrayList<>();
                }
                /* collect added function name for future verification  */
                String functionName = trimmedData.substring(startIndex, endLastIndex);
                functionNames.add(functionName);
            } else {
                break;
            }
            startOf = trimmedData.indexOf(startMarker, endLastIndex);
        }

        // Nothing is injected when there are no matches or mIndex is past the last one; mWebData
        // then stays the original page and mFunctionNameList stays null.
        if (functionNames != null && !functionNames.isEmpty() && functionNames.size() > mIndex) {
            mFunctionNameList = functionNames;
            /* get function name to replace */
            String functionName = functionNames.get(mIndex);
            String scriptText = "<script>window.LIVEVIDEOLOADER.parseVideoLink(" + functionName + ")</script>";
            // A non-blank custom script replaces the default one; quoteReplacement keeps dollar
            // signs and backslashes in the function text literal, which replaceAll would otherwise
            // read as group references.
            if (mScriptText != null && !mScriptText.trim().isEmpty())
                scriptText = mScriptText.replaceAll(PLACEHOLDER_TO_FUNCTION, Matcher.quoteReplacement(functionName));
            // The script goes into the original page, not the trimmed copy, and String.replace
            // inserts it before every occurrence of the replace key.
            mWebData = mWebData.replace(mReplaceKey, scriptText + mReplaceKey);
        }
        return false;
    }

    public String getmWebData() {
        return mWebData;
    }

    public ArrayList<String> getFunctionNameList() {
        return mFunctionNameList;
    }
}
