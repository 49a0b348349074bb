/*
 * Loads thumbnail images by URL through an on-disk cache in the "imagecache" folder on external
 * storage. It downloads an image when the file is missing and the device is online, and decodes
 * the bytes into a bitmap downsampled toward 480 pixels. getImageFromUrl chains getFile and
 * decodeFile, while getStoredBitmap reads a named file from any category folder without using the
 * network. Both paths need external storage to be mounted and otherwise return null.
 */
package com.drarenex.videoplayer.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.threads.VideoThumbFromNetThread;
import com.drarenex.videoplayer.utils.NetworkUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoThumbStore {

	/**
	 * Filled by addImage with weak references, so a bitmap can be collected once nothing else
	 * holds it.
	 */
	private static HashMap<String, WeakReference<Bitmap>> smWeakHashMap;

	public static Bitmap getImageFromUrl(String url, boolean isCacheData) {

		try {
			byte[] b = getFile(VideoPlayerApplication.getContext(), url,
					isCacheData);

			if (b != null) {
				return decodeFile(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] getFile(Context ctx, String url, boolean isCacheData) {

		try {

			byte[] b = null;
			String absolutePath;
			// The cache file is named by the URL's hash code as a decimal string, so different
			// URLs with equal hash codes map to the same file.
			String filename = url.hashCode() + "";

			boolean isSdcardAvail = Environment.getExternalStorageState().equals("mounted");

			if (isSdcardAvail) {
				absolutePath = NetworkUtility.getAbsoluteSdCardPath(filename,
						VideoPlayerApplication.getContext(), "imagecache");
			} else {
				absolutePath = null;
			}

			if (absolutePath != null) {

				File file = new File(absolutePath);

				if (file.exists()) {
					b = NetworkUtility.readDataFrom(file);
					if (b != null) {
						return b;
					}
				}

				// A cached file that exists but reads as null falls through to a fresh download
				// here.
				if (NetworkUtility.isOnline(ctx)) {
					b = NetworkUtility.getByteDataFromServer(url);
					// When isCacheData is false, the downloaded bytes are returned without being
					// written to disk.
					if (isCacheData) {
						NetworkUtility.cacheFile(url, b, "imagecache");
					}
					return b;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static Bitmap decodeFile(byte[] data) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);

		// The sample size doubles while both dimensions exceed 480. A 2000x1500 image halves to
		// 1000x750 and then to 500x375, stopping with a scale of 4. A 2000x400 image keeps scale 1
		// because its height is already within 480.
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp > 480 && height_tmp > 480) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else {
				break;
			}
		}

		// decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o.inScaled = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
	}

	public static void addImage(String url, Bitmap image) {
		if (url != null && image != null) {
			if (smWeakHashMap == null) {
				smWeakHashMap = new HashMap<String, WeakReference<Bitmap>>();
			}
			smWeakHashMap.put(url, new WeakReference<Bitmap>(image));
		}
	}

	public static void clearThreadVariable(VideoThumbFromNetThread thread) {
	}

	public static Bitmap getStoredBitmap(String filename, String category) {

		try {

			byte[] b = null;
			String absolutePath;

			boolean isSdcardAvail = Environment.getExternalStorageState().equals("mounted");

			if (isSdcardAvail) {
				absolutePath = NetworkUtility.getAbsoluteSdCardPath(filename,
						VideoPlayerApplication.getContext(), category);
			} else {
				absolutePath = null;
			}

			if (absolutePath != null) {

				File file = new File(absolutePath);

				// Unlike getFile, a missing file here yields null rather than a download.
				if (file.exists()) {
					b = NetworkUtility.readDataFrom(file);
					if (b != null) {
						return decodeFile(b);
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
