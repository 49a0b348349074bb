package com.drarenex.videoplayer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.volley.IVideoMeta;
import com.drarenex.videoplayer.volley.VideoMetaRequest;

import android.os.Environment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class Utility {

	private static RequestQueue smRequestQueue;

	/**
	 * The storage roots the video scan starts from.
	 */
	public static String[] getMediaDirectories(Context context) {
		return new String[] {Environment.getExternalStorageDirectory().getPath()};
	}

	/**
	 * Reads the duration of the file at path into videoFileData; an unreadable file leaves it
	 * unset.
	 */
	public static void getVideoDuration(Context context, String path, PhoneVideoFileData videoFileData) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				videoFileData.setDuration(Long.parseLong(duration));
			}
		} catch (Exception e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	public static int compareLong(long lhs, long rhs) {
		return Long.compare(lhs, rhs);
	}

	public static int compareInt(int lhs, int rhs) {
		return Integer.compare(lhs, rhs);
	}

	/**
	 * Shows the text, or hides the view when there is none.
	 */
	public static void setTextWithVisibility(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public static void showToast(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String millisToString(long millis) {
		return MediaUtility.millisToString(millis);
	}

	/**
	 * 1536 gives "1.5 KB".
	 */
	public static String formatBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format(Locale.US, "%.1f %sB", bytes / (double) (1L << (unit * 10)), " KMGTPE".charAt(unit));
	}

	public static float getDPValue(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean checkPackageInstalled(String packageName) {
		try {
			VideoPlayerApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens this app's store page, or its web page where no store app takes the intent.
	 */
	public static void launchGooglePlayStore(Activity activity) {
		String packageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * A number that does not parse gives defaultValue.
	 */
	public static int getInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getMimeType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH)) : null;
	}

	/**
	 * Sends a GET request whose response fills videoMeta and is then handed to listener.
	 */
	public static void sendGetRequest(String url, IVideoMeta videoMeta, Response.Listener<IVideoMeta> listener,
			Response.ErrorListener errorListener, Map<String, String> headers) {
		synchronized (Utility.class) {
			if (smRequestQueue == null) {
				smRequestQueue = Volley.newRequestQueue(VideoPlayerApplication.getContext());
			}
		}
		smRequestQueue.add(new VideoMetaRequest(url, videoMeta, headers, listener, errorListener));
	}

	/**
	 * True for a page that says the stream is blocked by a government or court order.
	 */
	public static boolean isGovBlockedUrl(String page) {
		if (page == null) {
			return false;
		}
		String lowerPage = page.toLowerCase(Locale.ENGLISH);
		return lowerPage.contains("blocked") && (lowerPage.contains("government") || lowerPage.contains("court order"));
	}

	/**
	 * The "useokhttp" value: "1" or "true" turns OkHttp on.
	 */
	public static boolean isUseOkHttp(String value) {
		return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
	}

	public static boolean isOnline() {
		return NetworkUtility.isOnline(VideoPlayerApplication.getContext());
	}

	/**
	 * The first address of this device that is not a loopback one, or null.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
