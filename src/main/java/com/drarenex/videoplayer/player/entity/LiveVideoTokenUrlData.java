/*
 * Pulls a base link and a token link out of a page using start and end markers read from a
 * LiveVideoUrlData's key-value map. parse reads the marker settings and flags and may strip
 * newlines and spaces from the page. It then extracts each part with LiveVideoPlayerUrlUtility. A
 * relative token link is prefixed with the base URL of the raw link, which is also kept as the
 * referrer.
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.volley.IVideoMeta;

public class LiveVideoTokenUrlData implements IVideoMeta {

    public String mUrlPart1, mTokenUrlpart;
    public final String mRefrerUrl;
    private final LiveVideoUrlData mUrlInfo;

    public LiveVideoTokenUrlData(LiveVideoUrlData urlData) {
        mUrlInfo = urlData;
        mRefrerUrl = mUrlInfo.getValue("raw");
    }

    @Override
    public boolean parse(String data) {

        /* get url info */
        String bsStart = mUrlInfo.getValue("bsstart");
        // End markers default to a double quote followed by a semicolon; bslink defaults to true
        // and bstoken to false.
        String bsEnd = LiveVideoPlayerUrlUtility.parseString(mUrlInfo.getValue("bsend"), "\";");
        boolean isBsLink = LiveVideoPlayerUrlUtility.parseBoolean(mUrlInfo.getValue("bslink"), true);
        boolean isBsToken = LiveVideoPlayerUrlUtility.parseBoolean(mUrlInfo.getValue("bstoken"), false);
        /* handle token */
        String tokenStart = mUrlInfo.getValue("tknstart");
        String tokenEnd = LiveVideoPlayerUrlUtility.parseString(mUrlInfo.getValue("tknend"), "\";");
        mUrlInfo.getValue("tknsrch");
        boolean shouldTrim = LiveVideoPlayerUrlUtility.parseBoolean(mUrlInfo.getValue("trim"), true);
        /* handle trim */
        if (shouldTrim) {
            data = data.replaceAll("\n", "");
            data = data.replaceAll(" ", "");
        }
        /* following are placed at last, since above one modifies actual string */
        /* get url 1 */
        if (bsStart != null) {
            mUrlPart1 = LiveVideoPlayerUrlUtility.getLinkEmbededBetween(data, bsStart, bsEnd, isBsLink);
        }
        /* bsToken */
        if (tokenStart != null) {
            mTokenUrlpart = LiveVideoPlayerUrlUtility.getLinkEmbededBetween(data, tokenStart, tokenEnd, isBsToken);
            // Example: a token part /t?x=1 becomes the raw link's base URL followed by /t?x=1,
            // while a part already starting with http is kept as is.
            if (mTokenUrlpart != null && !mTokenUrlpart.trim().startsWith("http")) {
                String baseUrl = LiveVideoPlayerUrlUtility.getBaseUrl(mUrlInfo.getValue("raw"));
                mTokenUrlpart = baseUrl + mTokenUrlpart;
            }
        }
        return false;
    }
}
