package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the URLs in a page that hold the search term, ".m3u8" when none is given.
 */
public class M3u8LiveVideoDecodeData implements IVideoMeta {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>]+");

    private final String mSearchTerm;
    private final ArrayList<String> mUrlsInPage = new ArrayList<>();
    private String mNextRefererUrl;

    public boolean mIsNotPresentAtStart;
    public boolean mIsGovBlocked;

    public M3u8LiveVideoDecodeData(String searchTerm) {
        mSearchTerm = searchTerm != null ? searchTerm : ".m3u8";
    }

    @Override
    public boolean parse(String data) {
        // Escaped slashes of script strings ("https:\/\/...") are read as plain ones.
        Matcher matcher = URL_PATTERN.matcher(data.replace("\\/", "/"));
        while (matcher.find()) {
            String url = matcher.group();
            if (url.contains(mSearchTerm) && !mUrlsInPage.contains(url)) {
                mUrlsInPage.add(url);
            }
        }
        mIsNotPresentAtStart = mUrlsInPage.isEmpty();
        if (mIsNotPresentAtStart) {
            mIsGovBlocked = Utility.isGovBlockedUrl(data);
        }
        return !mIsNotPresentAtStart;
    }

    public ArrayList<String> getUrlsInPage() {
        return mUrlsInPage;
    }

    /**
     * The page this data is fetched from, the Referer of the next hop.
     */
    public void setNextReferer(String nextRefererUrl) {
        mNextRefererUrl = nextRefererUrl;
    }

    public String getNextRefererUrl() {
        return mNextRefererUrl;
    }
}
