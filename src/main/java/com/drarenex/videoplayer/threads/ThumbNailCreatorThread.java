/*
 * Builds video thumbnails on a worker thread from a LIFO stack of thumb views, so the most
 * recently queued view is served first. Each view's URL is looked up by its hash in the
 * VideoThumbImages store. On a miss, a mini thumbnail is made from the video and cached. The
 * bitmap then goes to the view and to VideoThumbUtility. A run handles at most ten views and ends
 * by calling VideoThumbUtility.stopThead.
 */
package com.drarenex.videoplayer.threads;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.drarenex.videoplayer.cache.VideoThumbStore;
import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.utils.NetworkUtility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.util.Stack;

public class ThumbNailCreatorThread extends Thread {

	private Stack<IVVideoThumbView> mDownloadList;
	public static final String VIDEO_THUMB_IMAGES = "VideoThumbImages";
	private int mAtmost = 10;
	private volatile boolean mStopped;

	public ThumbNailCreatorThread(IVVideoThumbView vThumbView) {
		super();
		if (vThumbView != null) {
			mDownloadList = new Stack<IVVideoThumbView>();
			mDownloadList.push(vThumbView);
		}
	}

	public void run() {
		try {
			// stopThread sets the volatile flag from another thread, and it is read here before
			// each pop.
			while (!(mDownloadList.isEmpty()) && mAtmost > 0 && !mStopped) {
				IVVideoThumbView thumbView = mDownloadList.pop();
				if (thumbView != null) {
					// Failures, Error included, are swallowed per view so that one bad file does
					// not end the loop.
					try {
						String url = thumbView.getUrl();
						int hashCode = url.hashCode();
						String indexKey = String.valueOf(hashCode);
						Bitmap storedBitmap = VideoThumbStore
								.getStoredBitmap(indexKey, VIDEO_THUMB_IMAGES);
						if (storedBitmap == null) {
							storedBitmap = ThumbnailUtils
									.createVideoThumbnail(url,
											MediaStore.Video.Thumbnails.MINI_KIND);
							if (storedBitmap != null) {
								NetworkUtility.cacheFile(url,
										NetworkUtility.getBytesFromBitmap(storedBitmap),
										VIDEO_THUMB_IMAGES);
							}
						}
						thumbView.setBitmapImage(storedBitmap, url);
						VideoThumbUtility.setBitmap(url, storedBitmap);
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
				mAtmost--;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		VideoThumbUtility.stopThead();
	}

	public void addItem(IVVideoThumbView vThumbView) {
		// With over 100 pending views the queue is dropped, and a duplicate is moved to the top
		// rather than queued twice.
		if (mDownloadList != null && mDownloadList.size() > 100) {
			mDownloadList.clear();
		}
		if (mDownloadList != null && vThumbView != null) {
			if (mDownloadList.contains(vThumbView)) {
				mDownloadList.remove(vThumbView);
			}
			mDownloadList.push(vThumbView);
		}
	}

	public void stopThread() {
		mStopped = true;
	}
}
