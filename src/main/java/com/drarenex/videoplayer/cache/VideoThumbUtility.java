/*
 * Puts thumbnails into IVVideoThumbView instances, first from a URL-keyed map of weak bitmap
 * references. On a miss it queues the view on one of two long-lived worker threads: one fetches ad
 * images from the network and the other generates video thumbnails. Each kind reuses its running
 * thread and starts a new one only when the previous thread is absent or finished. setBitmap fills
 * the shared map that the lookups read.
 */
package com.drarenex.videoplayer.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drarenex.videoplayer.threads.ThumbNailCreatorThread;
import com.drarenex.videoplayer.threads.VideoThumbFromNetThread;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoThumbUtility {

	private static ThumbNailCreatorThread smDownloadThread;
	private static VideoThumbFromNetThread smDownloadImageThread;
	private static HashMap<String, WeakReference<Bitmap>> smCachedImages;

	public static void getImage(IVVideoThumbView imgView) {
		getImageInThread(imgView, false);
	}

	public static void getImageInThread(IVVideoThumbView imgView, boolean isAdsImage) {

		if (smCachedImages == null) {
			smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
		}
		String url = imgView.getUrl();
		// An empty or null URL hides the view instead of loading anything.
		if (TextUtils.isEmpty(url)) {
			imgView.setVisibility(View.GONE);
			return;
		}

		WeakReference<Bitmap> weakBitmap = smCachedImages.get(url);
		// A hit whose bitmap has already been collected falls through to a fresh load.
		if (weakBitmap != null) {
			Bitmap bitmap = weakBitmap.get();
			if (bitmap != null) {
				imgView.setImageBitmap(bitmap);
				imgView.setVisibility(View.VISIBLE);
				return;
			}
		}

		if (isAdsImage) {
			downloadAdsImage(imgView);
		} else {
			setImgInThread(imgView);
		}
	}

	private static void downloadAdsImage(IVVideoThumbView imgView) {
		try {
			boolean createNew = true;
			// A live thread receives the view through download; a dead or missing thread is
			// replaced.
			if (smDownloadImageThread != null) {
				if (smDownloadImageThread.isAlive()) {
					createNew = false;
					smDownloadImageThread.download(imgView, true);
				}
			}

			if (createNew) {
				smDownloadImageThread = new VideoThumbFromNetThread(imgView, true);
				smDownloadImageThread.start();
			}
		} catch (Exception e) {
		}
	}

	private static void setImgInThread(IVVideoThumbView imgView) {
		
		try {
			boolean createNew = true;
			if (smDownloadThread != null) {
				if (smDownloadThread.isAlive()) {
					createNew = false;
					if (smDownloadThread != null) {
						smDownloadThread.addItem(imgView);
					}
				}
			}

			if (createNew) {
				smDownloadThread = new ThumbNailCreatorThread(imgView);
				smDownloadThread.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only clears the reference and does not signal the thread, so the next non-ad request starts
	 * a fresh ThumbNailCreatorThread even if the old one is still running.
	 */
	public static void stopThead() {
		smDownloadThread = null;
	}

	public static void setBitmap(String url, Bitmap bitmap) {
		if (smCachedImages == null) {
			smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
		}

		if (url != null) {
			smCachedImages.put(url, new WeakReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Asks a running thumbnail thread to stop but keeps the reference, so a later request still
	 * finds it alive until it exits.
	 */
	public static void stopThumbCreation() {
		if (smDownloadThread != null && smDownloadThread.isAlive()) {
			smDownloadThread.stopThread();
		}
	}
}
