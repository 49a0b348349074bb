/*
 * Callback signalling that the player config check or download has finished.
 */
package com.drarenex.videoplayer.config.listener;

public interface IConfigDownloadListener {
    void onConfigDownloadComplete();
}
