/*
 * Loads thumbnails, from the imagecache store or from their URLs, for views held through weak
 * references on a LIFO stack, so queued views that are no longer referenced elsewhere can be
 * collected. A run processes at most its download budget of items, which starts at 15. download
 * queues more views and may raise the budget. On exit the thread unregisters itself through
 * VideoThumbStore.clearThreadVariable.
 */
package com.drarenex.videoplayer.threads;

import android.graphics.Bitmap;

import com.drarenex.videoplayer.cache.VideoThumbStore;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoThumbFromNetThread extends Thread {

	private Stack<WeakReference<IVVideoThumbView>> mStack;
	private static final int MAX_COUNT = 15;
	private final AtomicInteger maxDownload;
	private boolean mCache;

	public VideoThumbFromNetThread(IVVideoThumbView iVVideoThumbView,
			boolean cache) {
		mStack = new Stack<WeakReference<IVVideoThumbView>>();
		if (iVVideoThumbView != null) {
			mStack.add(new WeakReference<IVVideoThumbView>(iVVideoThumbView));
		}
		maxDownload = new AtomicInteger(MAX_COUNT);
		mCache = cache;
	}

	public void run() {
		while (mStack != null && !mStack.isEmpty() && maxDownload.get() > 0) {
			try {
				WeakReference<IVVideoThumbView> pop = mStack.pop();
				if (pop != null) {
					IVVideoThumbView iVVideoThumbView = pop.get();
					if (iVVideoThumbView != null) {
						String urlString = iVVideoThumbView.getUrl();
						if (urlString != null) {
							int hashCode = urlString.hashCode();
							Bitmap bmp = VideoThumbStore
									.getStoredBitmap(
											hashCode + "",
											"imagecache");
							if (bmp != null) {
								String url = iVVideoThumbView.getUrl();
								// The view's URL is read again so that a bitmap is only shown if
								// the view still points at the same URL, ignoring case; the bitmap
								// is stored with addImage either way.
								if (url != null
										&& urlString.equalsIgnoreCase(url)) {
									iVVideoThumbView.setBitmapImage(bmp,
											urlString);
								}
								VideoThumbStore.addImage(urlString, bmp);
							} else {
								bmp = VideoThumbStore.getImageFromUrl(
										urlString, mCache);
								String url = iVVideoThumbView.getUrl();
								if (iVVideoThumbView != null) {
									if (url != null
											&& urlString.equalsIgnoreCase(url)) {
										iVVideoThumbView.setBitmapImage(bmp,
												urlString);
									}
									VideoThumbStore.addImage(urlString, bmp);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			maxDownload.decrementAndGet();
		}
		VideoThumbStore.clearThreadVariable(this);
	}

	public void download(IVVideoThumbView iVVideoThumbView, boolean cache) {
		mCache = cache;
		try {
			if (mStack != null) {
				int size = mStack.size();
				// More than 15 pending views drops the queue before the new one is added.
				if (size > MAX_COUNT) {
					mStack.clear();
				}
				mStack.add(new WeakReference<IVVideoThumbView>(
						iVVideoThumbView));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The budget only grows while under 5: a budget of 3 becomes 4, and one of 5 stays 5.
		if (maxDownload.get() < 5) {
			maxDownload.incrementAndGet();
		}
	}

}
