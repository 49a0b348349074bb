package com.drarenex.videoplayer.utils;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;

/**
 * User agents for the player's and the link decoders' requests.
 */
public class UserAgentUtility {

    /**
     * The device's browser agent, or the system's HTTP agent where the web view gives none.
     */
    public static String getDeviceDefault(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * The header Bundle's "User-Agent", or null without one.
     */
    public static String getUserAgent(Bundle headers) {
        return headers != null ? headers.getString("User-Agent") : null;
    }

    public static String getUserAgent(String userAgent) {
        return userAgent;
    }

    public static String getProperUserAgent(String userAgent) {
        return userAgent;
    }
}
