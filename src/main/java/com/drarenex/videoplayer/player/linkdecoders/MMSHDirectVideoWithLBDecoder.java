/*
 * Plays a stream whose address comes from a load-balancer request. The "loadbl" URL is fetched as
 * LoadBalanceData, and the returned address is combined with the "prefixip" part, the optional
 * "appstr" and the "$rtmp-raw=" value. initVariables runs in load rather than init, so the header,
 * OkHttp flag and banner position are only set once loading starts.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import com.android.volley.VolleyError;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LoadBalanceData;
import com.drarenex.videoplayer.player.utils.LiveVideoPlayerUrlUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

public class MMSHDirectVideoWithLBDecoder extends LiveVideoDecoder {
	private boolean mIsDestroyed;


	public MMSHDirectVideoWithLBDecoder(String pUrl, IPlayableLink pPlayableLink) {
		super(pUrl, pPlayableLink);
	}

	@Override
	public void init() {
		mLiveVideoUrlData = LiveVideoPlayerUrlUtility.getUrlMMSHE(mUrl);
	}

	@Override
	public void onDestroy() {
		mIsDestroyed = true;
	}

	@Override
	public void load() {
        initVariables(mLiveVideoUrlData);
		handlePkString();
	}

	protected void handlePkString() {
		final String loadBalanceUrl = mLiveVideoUrlData.getValue("loadbl");

		// Only a value starting with "http" is requested; a null or any other value is reported as
		// an error.
		if (loadBalanceUrl != null && loadBalanceUrl.startsWith("http")) {
			Utility.sendGetRequest(loadBalanceUrl, new LoadBalanceData(), this, this, mLiveVideoUrlData.getHeader());
		} else if (mPlayableLink != null){
            mPlayableLink.handleError(false);
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
        if (mPlayableLink != null){
            mPlayableLink.handleError(false);
        }
	}

	@Override
	public void onResponse(IVideoMeta response) {
		// Every response is taken to be LoadBalanceData. The destroyed check happens later, in
		// playVideo.
		LoadBalanceData loadBalanceData = (LoadBalanceData) response;

		String playingPostfix = mLiveVideoUrlData.getValue("$rtmp-raw=");

        if (loadBalanceData.mLoadBalanceAddress != null) {
			String prefixRawIP = LiveVideoPlayerUrlUtility.parseString(
                    mLiveVideoUrlData.getValue("prefixip"), "rtmp://");

			final String postfixRawMixed = mLiveVideoUrlData.getValue("appstr");

            String urlToPlay = prefixRawIP + loadBalanceData.mLoadBalanceAddress;
            if (postfixRawMixed != null) {
                urlToPlay = urlToPlay + postfixRawMixed;
            }

            urlToPlay = urlToPlay + playingPostfix;
            playVideo(urlToPlay);
        } else {
			if (mPlayableLink != null) {
				mPlayableLink.handleError(false);
			}
        }
    }

	protected void playVideo(String pPlayingUrl) {
        // A result that arrives after onDestroy is dropped here instead of starting playback.
        if (!mIsDestroyed) {
            if (mPlayableLink != null) {
                mPlayableLink.playVideo(pPlayingUrl, mLiveVideoUrlData.getPlayerHeader(), mIsOkHttp, mBannerAdPos);
            }
        }
    }
}
