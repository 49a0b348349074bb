package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.volley.IVideoMeta;

/**
 * Takes the token out of a token response: the text between the link's token markers, or the whole
 * response without a start marker; base64-decoded when the link says so.
 */
public class TokenRequestDecodeData implements IVideoMeta {

    private final LiveVideoUrlData mUrlInfo;
    public String mToken;

    public TokenRequestDecodeData(LiveVideoUrlData urlData) {
        mUrlInfo = urlData;
    }

    @Override
    public boolean parse(String data) {
        String tokenStart = mUrlInfo.getValue(LiveVideoPlayerUrlUtility.TOKEN_START);
        String tokenEnd = LiveVideoPlayerUrlUtility.parseString(mUrlInfo.getValue(LiveVideoPlayerUrlUtility.TOKEN_END), "\";");
        String encoded = mUrlInfo.getValue(LiveVideoPlayerUrlUtility.IS_TOKEN_RESPONSE_BASE64_ENCODED);
        boolean isBase64 = LiveVideoPlayerUrlUtility.parseBoolean(encoded, encoded != null);
        if (tokenStart != null) {
            mToken = LiveVideoPlayerUrlUtility.getLinkEmbededBetween(data, tokenStart, tokenEnd, isBase64);
        } else {
            mToken = isBase64 ? LiveVideoPlayerUrlUtility.getBase64DecodedUrl(data.trim()) : data.trim();
        }
        return mToken != null;
    }
}
