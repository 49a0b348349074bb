/*
 * Extracts a key and an optional stream URL from a fetched page. parse takes the quoted text after
 * a search key, removes characters at configured positions and prefixes a fixed key string. When
 * an IP-URL search key is set, it also takes the quoted URL near that key and may append a quoted
 * value found after another marker. If the search key is absent, only mIsGovBlocked is set from
 * the page. Any other parsing failure is swallowed, leaving the fields set so far and the rest
 * unchanged.
 */
package com.drarenex.videoplayer.player.entity;

import android.text.TextUtils;

import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

public class LiveVideoPKDecodeData implements IVideoMeta {

    private final String mPkKeyString, mPkRemoveDigitsString;
    private String mPkString, mSearchKey, mIpUrlSearchKey, mIpUrlAppendValueStr;
    private String mIpUrl;

    /**
     * Set only when the search key is absent from the page; it stays false otherwise.
     */
    public boolean mIsGovBlocked;

    public LiveVideoPKDecodeData(String pkKeyRemoveDigits, String pkKeyString, String searchKey, String ipUrlSerachKey, String ipUrlAppendValueStr) {
        mPkKeyString = pkKeyString;
        mSearchKey = searchKey;
        mIpUrlSearchKey = ipUrlSerachKey;
        mIpUrlAppendValueStr = ipUrlAppendValueStr;
        mPkRemoveDigitsString = pkKeyRemoveDigits;
    }

    @Override
    public boolean parse(String data) {
        /* decode pk string */
        try {
            int start = data.indexOf(mSearchKey);
            if (start == -1) {
                mIsGovBlocked = Utility.isGovBlockedUrl(data);
                return false;
            }
            start += mSearchKey.length();
            int indexOfSetPk = data.indexOf("\"", start);
            int indexOfSetPkSecondary = data.indexOf("'", start);
            // The key ends at whichever of the next double quote and the next single quote is found
            // first.
            int endIndex = indexOfSetPk == -1 || (indexOfSetPkSecondary != -1 && indexOfSetPkSecondary < indexOfSetPk)
                    ? indexOfSetPkSecondary : indexOfSetPk;
            // If neither quote follows the key, endIndex is -1 and substring throws into the
            // catch, so no key is stored.
            mPkString = data.substring(start, endIndex);
            /* handle key format */
            mPkString = handlePkKey(mPkString, mSearchKey, mPkKeyString, mPkRemoveDigitsString);
            /* get ip url */
            if (mIpUrlSearchKey != null && !TextUtils.isEmpty(mIpUrlSearchKey)) {
                // The URL is the text between the first single quote after the IP-URL key and the
                // single quote before it, trimmed. If that text does not start with http, the same
                // slice is taken between double quotes instead.
                int indexOfSetIpUrl = data.indexOf(mIpUrlSearchKey);
                /* first check in \' */
                int endOf = data.indexOf("'", indexOfSetIpUrl);
                int startOf = data.lastIndexOf("'", endOf - 1);
                String url = data.substring(startOf + 1, endOf).trim();
                if (url.startsWith("http")) {
                    mIpUrl = url;
                } else {
                    /* get ip url */
                    int endOfIpUrl = data.indexOf("\"", indexOfSetIpUrl);
                    int startIndex = data.lastIndexOf("\"", endOfIpUrl - 1);
                    mIpUrl = data.substring(startIndex + 1, endOfIpUrl);
                }
                /* append value part */
                if (mIpUrlAppendValueStr != null) {
                    // The appended value is the text inside the first pair of double quotes
                    // between the marker and the next semicolon; for example, tail = "abc";
                    // appends abc, and an empty value appends nothing.
                    int appendValueStartIndex = data.indexOf(mIpUrlAppendValueStr);
                    int appendValueEndIndex = data.indexOf(";", appendValueStartIndex);
                    String appendvalueString = data.substring(appendValueStartIndex, appendValueEndIndex);
                    /* get the value from append value string */
                    startOf = appendvalueString.indexOf("\"") + 1;
                    endOf = appendvalueString.indexOf("\"", startOf);
                    String appendValue = appendvalueString.substring(startOf, endOf);
                    if (appendValue != null && !appendValue.isEmpty()) {
                        mIpUrl += appendValue;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Handle key format
     *
     * @param addPkString
     * @param key
     * @param keyString
     * @param removeDigitsOfString
     */
    private String handlePkKey(String addPkString, String key, String keyString, String removeDigitsOfString) {
        /* remove digits */
        String pkString = addPkString;
        // Positions are &-separated indices into the original key, given in ascending order;
        // subtracting count offsets the shift left by earlier removals. Example: abcdefg with 2&5
        // removes index 2 to give abdefg, then index 4 (5 - 1) to give abdeg, so c and f are
        // dropped.
        if (removeDigitsOfString != null) {
            String[] removeDigitsSplit = removeDigitsOfString.split("&");
            for (int count = 0; count < removeDigitsSplit.length; count++) {
                int no = Integer.parseInt(removeDigitsSplit[count]) - count;
                pkString = pkString.substring(0, no) + pkString.substring(no + 1);
            }
        }
        // The fixed key string is prepended to the stripped key.
        return keyString + pkString;
    }

    public String getPkString() {
        return mPkString;
    }

    public String getIpUrl() {
        return mIpUrl;
    }

}
