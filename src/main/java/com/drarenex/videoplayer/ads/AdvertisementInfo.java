/*
 * Holds one in-house advertisement read from a short-keyed JSON object, such as the one under the
 * app config's ad-info key. parse copies each key that is present into a local, leaves absent keys
 * at sentinel defaults, and passes everything to the constructor. Callers then read the public
 * fields directly.
 */
package com.drarenex.videoplayer.ads;

import org.json.JSONObject;

public class AdvertisementInfo {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TEXT = 2;

	private static final String AD_INFO_IMG_URL = "iurl";
	private static final String AD_INFO_DESC = "des";
	private static final String AD_INFO_TITLE = "ti";
	private static final String AD_INFO_TYPE = "ty";
	private static final String AD_INFO_LINK_URL = "lurl";
	private static final String AD_INFO_IS_M3U8_ITEM = "ism3u";
	private static final String AD_INFO_HEIGHT = "ahi";
	private static final String AD_INFO_WHICH_SCREEN = "ws";

	public String imgUrl;
	public String linkUrl;
	public String desc;
	public String adtitle;
	public boolean isM3UFile;
	public int adType;
	/**
	 * Stored as a float, although parse reads the value as a double and narrows it; it is -1 when
	 * the key is missing.
	 */
	public final float adInfoHeight;
	public int whichScreen;

	public AdvertisementInfo(int type, String imageUrl, String linkUrl, String title, String desc,
			boolean isM3UFile, int whichScreen, float height) {

		this.adType = type;
		this.imgUrl = imageUrl;
		this.adtitle = title;
		this.desc = desc;
		this.isM3UFile = isM3UFile;
		this.whichScreen = whichScreen;
		this.adInfoHeight = height;
		this.linkUrl = linkUrl;
	}

	public static AdvertisementInfo parse(JSONObject obj) {
		if (obj != null) {
			try {
				// Absent keys keep these defaults: -1 for type, screen and height, null for the
				// strings, and false for the M3U flag.
				int type = -1;
				String imageUrl = null;
				String title = null;
				String linkUrl = null;
				String desc = null;
				boolean isM3UFile = false;
				int whichScreen = -1;
				double height = -1;
				if (obj.has(AD_INFO_TYPE)) {
					type = obj.getInt(AD_INFO_TYPE);
				}
				if (obj.has(AD_INFO_IMG_URL)) {
					imageUrl = obj.getString(AD_INFO_IMG_URL);
				}
				if (obj.has(AD_INFO_LINK_URL)) {
					linkUrl = obj.getString(AD_INFO_LINK_URL);
				}
				if (obj.has(AD_INFO_TITLE)) {
					title = obj.getString(AD_INFO_TITLE);
				}
				if (obj.has(AD_INFO_DESC)) {
					desc = obj.getString(AD_INFO_DESC);
				}
				if (obj.has(AD_INFO_IS_M3U8_ITEM)) {
					// Only the integer 1 marks an M3U item; any other number gives false.
					isM3UFile = obj.getInt(AD_INFO_IS_M3U8_ITEM) == 1;
				}
				if (obj.has(AD_INFO_WHICH_SCREEN)) {
					whichScreen = obj.getInt(AD_INFO_WHICH_SCREEN);
				}
				if (obj.has(AD_INFO_HEIGHT)) {
					height = obj.getDouble(AD_INFO_HEIGHT);
				}
				return new AdvertisementInfo(type, imageUrl, linkUrl, title, desc,
						isM3UFile, whichScreen, (float) height);
			} catch (Exception e) {

			}
		}
		// Reached for a null object, or when any getter throws, for example on a value that cannot
		// be read as the requested type, so one bad field discards the whole ad.
		return null;
	}
}
