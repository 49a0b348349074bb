/*
 * Base for decoders that turn a configured link into something playable. Subclasses fill
 * mLiveVideoUrlData in init and send Volley GET requests in load. The parsed IVideoMeta comes back
 * through the two listener callbacks this class implements, and results or errors go to
 * mPlayableLink. initVariables copies the player header, the OkHttp flag and the banner position
 * out of that data.
 */
package com.drarenex.videoplayer.player.linkdecoders;

import android.os.Bundle;

import com.android.volley.Response;
import com.drarenex.videoplayer.player.IPlayableLink;
import com.drarenex.videoplayer.player.entity.LiveVideoUrlData;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.volley.IVideoMeta;

public abstract class LiveVideoDecoder implements Response.Listener<IVideoMeta>, Response.ErrorListener {
	
	final public String mUrl;
	final IPlayableLink mPlayableLink;
	public Bundle mExoPlayerHeaderBundle;
	public boolean mIsOkHttp;
	public int mBannerAdPos;
    LiveVideoUrlData mLiveVideoUrlData;

	LiveVideoDecoder(String pUrl, IPlayableLink pPlayableLink) {
		this.mUrl = pUrl;
		this.mPlayableLink = pPlayableLink;
        // The banner position stays -1 unless initVariables finds an "adm-pos" value in the URL
        // data.
        mBannerAdPos = -1;
	}
	
	void initVariables(LiveVideoUrlData pLiveVideoUrlData) {
        if (pLiveVideoUrlData != null) {
            this.mExoPlayerHeaderBundle = pLiveVideoUrlData.getPlayerHeader();
            this.mIsOkHttp = Utility.isUseOkHttp(pLiveVideoUrlData.getValue("useokhttp"));

            mBannerAdPos = Utility.getInt(pLiveVideoUrlData.getValue("adm-pos"), -1);
        }
	}

    /**
     * Returns null before a subclass has set mLiveVideoUrlData, and also when the key is null.
     */
    public String getValue(String pKey) {
        if (mLiveVideoUrlData != null && pKey != null) {
            return mLiveVideoUrlData.getValue(pKey);
        }

        return null;
    }

	public abstract void init();
	public abstract void load();
	public abstract void onDestroy();
}
