/*
 * Callback that hands a LiveVideoDecoder to its implementer through onPostExecute.
 */
package com.drarenex.videoplayer.utils;

import com.drarenex.videoplayer.player.linkdecoders.LiveVideoDecoder;

public interface ILinkLoadedListener {

	public void onPostExecute(LiveVideoDecoder videoDecoder);

}
