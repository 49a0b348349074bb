/*
 * Parses an app-update description from a JSON object into an immutable value holder. The
 * constructor is private, so parseUpdateData is the only way to build one. It reads the required
 * keys, fills in default English text for any optional key that is missing, and returns null
 * instead of throwing when parsing fails.
 */
package com.drarenex.videoplayer.config.entity;

import org.json.JSONObject;

public class AppBuildInfo {

    public final int mUpdateVersion;
    public final String mAppVersionName;
    public final String mAppInstallUrl;
    public final String mTitle;
    public final String mDescription;
    public final boolean mIsCancellable;
    public final String mPositiveBtnLabel;

    private AppBuildInfo(String url,
                         String title,
                         String description,
                         String btnLabel,
                         int updateVersion,
                         String appVersionName,
                         boolean isCancellable){
        mUpdateVersion = updateVersion;
        mAppInstallUrl = url;
        mTitle = title;
        mDescription = description;
        mIsCancellable = isCancellable;
        mPositiveBtnLabel = btnLabel;
        mAppVersionName = appVersionName;
    }

    /**
     * Keys "v", "vn" and "vu" are required. getInt and getString throw when a key is absent or has
     * the wrong type, and the catch turns that into null, so callers must check for null.
     */
    public static AppBuildInfo parseUpdateData(JSONObject res) {
        try {
            int updateVersion = res.getInt("v");
            String appVersionName = res.getString("vn");
            String url = res.getString("vu");
            String title = res.has("vt") ? res.getString("vt") : "Please update app.";
            String description = res.has("vd") ? res.getString("vd") : "We recommend to update the app to properly play video.";
            // Only the presence of "ve" matters, and its value is never read, so {"ve": false}
            // still gives true.
            boolean isCancellable = res.has("ve");
            String posBtnLabel = res.has("pbtnlabel") ? res.getString("pbtnlabel") : "Install Update";
            return new AppBuildInfo(url, title, description, posBtnLabel, updateVersion,appVersionName, isCancellable);
        } catch (Exception e) {
            return null;
        }
    }
}
