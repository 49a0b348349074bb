/*
 * Builds a stream URL from two parts and hands it to the player. A request to "raw", parsed by
 * LiveVideoTokenUrlData, gives the first part. The token comes either directly from the "token"
 * value or from a second request to a token URL built from the page data. mUrlPart1 is kept
 * between the two responses, so the token that comes back is joined to the part found first.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LiveVideoTokenUrlData;
import com.drarenex.videoplayer.player.entity.LiveVideoUrlData;
import com.drarenex.videoplayer.player.entity.TokenRequestDecodeData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

import java.util.HashMap;

public class MMSHBHlsSecuredWithHeaderDecoder extends LiveVideoDecoder {
	private boolean mIsDestroyed;
	private String mUrlPart1;

	
	public MMSHBHlsSecuredWithHeaderDecoder(String pUrl, IPlayableLink pPlayableLink) {
		super(pUrl, pPlayableLink);
	}
	
	@Override
	public void init() {
		mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlInfoForMMSCA(mUrl);
        initVariables(mLiveVideoUrlData);
	}

	@Override
	public void onDestroy() {
		mIsDestroyed = true;
	}
	
	@Override
	public void load() {
		// Nothing is requested when init produced no URL data.
		if (mLiveVideoUrlData != null) {
			playUrl(mLiveVideoUrlData);
		}
	}

	private void playUrl(LiveVideoUrlData pLiveVideoUrlData) {
        final String hostUrl = pLiveVideoUrlData.getValue("raw");
        Utility.sendGetRequest(hostUrl, new LiveVideoTokenUrlData(pLiveVideoUrlData), this, this, pLiveVideoUrlData.getHeader());
    }
	
	@Override
	public void onResponse(IVideoMeta response) {
	    if (mIsDestroyed) {
	        return;
        }
		if (response instanceof LiveVideoTokenUrlData) {
			LiveVideoTokenUrlData liveVideoTokenUrlData = (LiveVideoTokenUrlData) response;
			mUrlPart1 = liveVideoTokenUrlData.mUrlPart1;

			// A missing first part means the page did not give the expected data, so the decoder
			// reports an error instead of asking for a token.
			if (mUrlPart1 != null) {
                String token = mLiveVideoUrlData.getValue("token");
                // A fixed token in the URL data skips the token request.
                if (token != null){
                    playVideoUrl(mUrlPart1 + token);
                } else {
                    // The token URL and its Referer combine values parsed from the page with the
                    // configured "tokenurl" and "tokenrefurl" entries. The Referer is put straight
                    // into the map that getHeader returns.
                    String tokenUpdateUrl = LiveVideoPlayerUrlUtility.parseString(
                            liveVideoTokenUrlData.mTokenUrlpart, mLiveVideoUrlData.getValue("tokenurl"));
                    HashMap<String, String> header = mLiveVideoUrlData.getHeader();
                    header.put("Referer", LiveVideoPlayerUrlUtility.parseString(
                            mLiveVideoUrlData.getValue("tokenrefurl"), liveVideoTokenUrlData.mRefrerUrl));

                    Utility.sendGetRequest(tokenUpdateUrl, new TokenRequestDecodeData(mLiveVideoUrlData), this, this, header);
                }
            } else if (mPlayableLink != null){
			    mPlayableLink.handleError(false);
			}
		} else if (response instanceof TokenRequestDecodeData){
			TokenRequestDecodeData tokenRequestDecodeData = (TokenRequestDecodeData) response;
			// Joins the fetched token to the mUrlPart1 saved from the first response.
			playVideoUrl(mUrlPart1 + tokenRequestDecodeData.mToken);
		}
	}

	/**
	 * The player gets the header bundle from the URL data along with the OkHttp flag and banner
	 * position set in initVariables.
	 */
	private void playVideoUrl(String pUrl) {
        if (mPlayableLink != null) {
            mPlayableLink.playVideo(pUrl, mLiveVideoUrlData.getPlayerHeader(), mIsOkHttp, mBannerAdPos);
        }
    }

	@Override
	public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null) {
            mPlayableLink.handleError(false);
        }
	}
}
