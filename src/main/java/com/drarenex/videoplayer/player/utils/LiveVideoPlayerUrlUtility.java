package com.drarenex.videoplayer.player.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.player.entity.LiveVideoUrlData;
import com.drarenex.videoplayer.utils.UserAgentUtility;
import com.drarenex.videoplayer.utils.Utility;

import java.util.HashMap;

public class LiveVideoPlayerUrlUtility {
    public static final String PLAYING_INDEX = "playingindex";
    public static final String RAW = "raw";
    public static final String RETRY_IF_NO_RESPONSE = "retrynorespcount";
    public static final String RETRY_NO_RESPONSE_DELAY = "retrynorespdelay";
    public static final String BLOCK_ITEMS_IN_WEB_PAGE = "restricted";
    public static final String TOKEN = "token";
    public static final String SEARCH_TERM_FOR_URL = "searchtermforurl";
    public static final String LIVE_LINK_PREFIX = "url_prefix";
    public static final String LIVE_LINK_SUFFIX = "url_suffix";
    public static final String MMSHE_REMOVE = "remove";
    public static final String MMSHE_PK_KEY = "pkkey";
    public static final String MMSHE_ID = "id";
    public static final String MMSHE_KEY = "key";
    public static final String MMSHE_LOAD_BALANCER = "loadbl";
    public static final String MMSHE_PREFIX_IP = "prefixip";
    public static final String MMSHE_JKIP = "jkip";
    public static final String MMSHE_IP = "ip";
    public static final String MMSHE_APPSTRING = "appstr";
    public static final String RTMP_RAW = "$rtmp-raw=";
    public static final String MMSHE_SNIP = "snip";
    public static final String LOADING_AD_TYPE = "loadadtype";
    public static final String REFERER_HEADER = "Referer";
    public static final String DELAY = "delay";
    public static final String TIME = "time";
    public static final int DEFAULT_RETRY_DELAY = 3000;
    public static final String USE_OK_HTTP_LIBRARY = "useokhttp";
    public static final String ADMOB_BANNER_AD_POSITION = "adm-pos";
    public static final String ADMOB_AD_BANNER_DELAY = "adm-ban-dly";
    public static final String ADMOB_AD_REWARDED_DELAY = "adm-rwd-dly";
    public static final String ADMOB_AD_TYPE = "adm-typ";
    public static final String IS_LINK_BASE64_ENCODED = "bslink";
    public static final String BASE64_URL_START = "bsstart";
    public static final String BASE64_URL_END = "bsend";
    public static final String TOKEN_URL = "tokenurl";
    public static final String IS_TOKEN_RESPONSE_BASE64_ENCODED = "tknresponseencod";
    public static final String IS_TOKEN_BASE64_ENCODED = "bstoken";
    public static final String TOKEN_START = "tknrspstart";
    public static final String TOKEN_END = "tknrspend";
    public static final String TOKEN_REFERER_URL = "tokenrefurl";
    public static final String TOKEN_URL_START = "tknstart";
    public static final String TOKEN_URL_END = "tknend";
    public static final String DELAY_TO_CALL_ERROR_DIALOG = "delayerrord";
    public static final String VIDEO_BASE_URL = "vbaseurl";
    public static final String JS_FUNCTION_START = "jsfuctionstart";
    public static final String JS_FUNCTION_END = "jsfuctionend";
    public static final String DELAY_TO_CALL_JAVASCRIPT_FUNCTION = "delaycalljsfuns";
    public static final String JAVASCRIPT_FUCTIONS_TO_CALL = "jsfuns";
    public static final String URL_LIST_TO_CALL_JS_FUCTION = "urllistjsfuncall";
    public static final String INDEX_OF_THE_FUNCTION = "indexoffuns";
    public static final String IS_REPLACE_EMPTY_STRING = "trim";
    public static final String IS_ERROR_CHECK_REQUIRED = "iserrorcheck";
    public static final String TOKEN_URL_SERACH_STRING = "tknsrch";
    public static final String JS_SCRIPT_TEXT = "js_script";
    public static final String PROPER_LINK_DOMAIN = "urldomain";
    public static final String JS_DOWNLOAD_URL = "jsdowndurl";
    public static final String JS_REPLACE_WEB_KEY = "jsrlwebkey";
    public static final String DOMS_ENABLED = "domsenable";


//    header's key name start
    private static final String USERAGENT ="user-agent";
    private static final String REFFERER ="refferer";
    private static final String X_FORWARDED_FOR = "x-forwarded-for";
    private static final String ORIGIN = "origin";
    private static final String IF_NONE_MATCH = "If-None-Match";
    private static final String ACCEPT = "Accept";
//    header's key name end

//    player config keys
    private static final String KEY_DYNAMIC_VALUE = "mmshead-";
    private static final String KEY_SPECIALTOKENHEAD = "sptknhead-";
    private static final String KEY_SPECIALHEAD = "sphead-";
    private static final String KEY_PLAYERHEAD = "plhead-";
//    player config keys end

    private static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";
    public static final String USER_AGENT_HEADER = "User-Agent";

    public static LiveVideoUrlData getUrlMMSHE(String rawUrl) {
        LiveVideoUrlData data = null; String rtmpRaw = "";
        int index = rawUrl.indexOf(RTMP_RAW);
        if (index > -1) {
            rtmpRaw = rawUrl.substring(index + RTMP_RAW.length());
            data = getUrlInfoForMMSCA(rawUrl.substring(0, index));
            data.putKeyValue(RTMP_RAW, rtmpRaw);
        } return data;
    }

    public static LiveVideoUrlData getUrlInfoForMMSCA(String rawUrl) {
        String[] array = rawUrl.replace("httphost://", "").split("\\$http-");
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> header = new HashMap<>();
        HashMap<String, String> tokenHeader = new HashMap<>();
        HashMap<String, String> temp = new HashMap<>();
        Bundle playerConfig = null;
        String key; String value;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String st = array[i];
                int indexOfEqual = st.indexOf("=");
                if (indexOfEqual > -1) {
                    key = st.substring(0, indexOfEqual);
                    value = st.substring(indexOfEqual + 1);
                    if (key != null && value != null && !TextUtils.isEmpty(key.trim())) {
                        try {if (temp.containsKey(value)) {value = temp.get(value);}} catch (Exception e) {}
                        map.put(key, value);
                        if (key.startsWith(KEY_SPECIALHEAD)) {
                            header.put(key.replace(KEY_SPECIALHEAD, ""), value);
                        } else if (key.startsWith(KEY_SPECIALTOKENHEAD)) {
                            key = key.replace(KEY_SPECIALTOKENHEAD, "");
                            if (key.equalsIgnoreCase("User-Agent")) {
                                value = UserAgentUtility.getProperUserAgent(value);
                            }
                            tokenHeader.put(key, value);
                        } else if (key.startsWith(KEY_PLAYERHEAD)) {
                            if (playerConfig == null) {
                                playerConfig = new Bundle();
                            }
                            key = key.replace(KEY_PLAYERHEAD, "");
                            if (key.equalsIgnoreCase(LiveVideoPlayerUrlUtility.REFERER_HEADER)) {
                                if (value.equalsIgnoreCase("url")) {
                                    value = map.get(LiveVideoPlayerUrlUtility.RAW);
                                } else if (value.equalsIgnoreCase("ref")) {
                                    value = map.get(REFFERER);
                                }
                            } playerConfig.putString(key, value);
                        } else if (key.startsWith(KEY_DYNAMIC_VALUE)) {
                            try {
                                temp.put(key.replace(KEY_DYNAMIC_VALUE, ""), LiveVideoLinkDecoderUtility.decodeDynamicValue(value));
                            } catch (Exception e) {}
                        }
                    }
                }
            }
        }
        header = getHeaderMap(map, header); return new LiveVideoUrlData(map, header, tokenHeader, playerConfig);
    }

    private static HashMap<String, String> getHeaderMap(HashMap<String, String> keyValues, HashMap<String, String> specialHeaders) {
        HashMap<String, String> map = new HashMap<>();
        String url = keyValues.get(REFFERER); String userAgent = keyValues.get(USERAGENT);
        if (userAgent == null) userAgent = keyValues.get(USER_AGENT_HEADER);
        String fowards = keyValues.get(X_FORWARDED_FOR); String origin = keyValues.get(ORIGIN);
        String ifMatch = keyValues.get(IF_NONE_MATCH); String accept = keyValues.get(ACCEPT);

        if (url != null && !TextUtils.isEmpty(url)) {map.put(REFERER_HEADER, url);}

        if (userAgent != null && !TextUtils.isEmpty(userAgent)) {
            if (!userAgent.equalsIgnoreCase("0")) {map.put(USER_AGENT_HEADER, UserAgentUtility.getUserAgent(userAgent));}}
            else map.put(USER_AGENT_HEADER, "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0")
        ;

        if (fowards != null && !TextUtils.isEmpty(fowards)) {map.put(X_FORWARDED_FOR_HEADER, fowards);}

        if (origin != null && !TextUtils.isEmpty(origin)) {map.put(ORIGIN, origin);}

        if (ifMatch != null && !TextUtils.isEmpty(ifMatch)) {map.put(IF_NONE_MATCH, ifMatch);}

        if (accept != null && !TextUtils.isEmpty(accept)) {map.put(ACCEPT, accept);}

        if (specialHeaders != null && !specialHeaders.isEmpty()) {map.putAll(specialHeaders);} return map;
    }

    public static int getNoOfTimesInteger(String retryCount, int defCount) {
         int it = defCount;
        if (retryCount != null) {
            try {
                it = Integer.parseInt(retryCount.trim());
            } catch (Exception e) {}
        }
        return it;
    }

    public static long getNoOfTimesLong(String retryCount, long defCount) {
        long it = defCount;
        if (retryCount != null) {
            try {
                it = Long.parseLong(retryCount.trim());
            } catch (Exception e) {}
        }
        return it;
    }

    public static String getLinkEmbededBetween(String webPageData, String startTag, String endTag, boolean bslink) {
        String url = null, base64Url = null;
        int startIndex = webPageData.indexOf(startTag);
        if (startIndex > -1) {
            int endIndex = webPageData.indexOf(endTag, startIndex + startTag.length());
            if (endIndex > startIndex) {
                base64Url = webPageData.substring(startIndex + startTag.length(), endIndex);
                if (base64Url != null) {
                    if (bslink) {
                        base64Url = getBase64DecodedUrl(base64Url);
                    }
                    url = base64Url;
                }
            }
        }
        return url;
    }

    public static String getBase64DecodedUrl(String base64Url) {
        try {
            byte[] decodedBytes = android.util.Base64.decode(base64Url, Base64.DEFAULT);
            base64Url = new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            base64Url = null;
        }
        return base64Url;
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        boolean ok = defaultValue;
        if (value != null && value.equalsIgnoreCase("0")) {
            ok = false;
        } return ok;
    }

    public static String parseString(String value, String defaultValue) {
        String def = defaultValue;
        if (value != null && !TextUtils.isEmpty(value)) {
            def = value;
        } return def;
    }

    public static String getBaseUrl(String url) {
        String baseUrl = null;
        if (url != null) {
            int index = url.lastIndexOf("/");
            if (index > -1) {
                baseUrl = url.substring(0, index + 1);
            }
        } return baseUrl;
    }

    public static void showError() {
        if (Utility.isOnline()) {
            Toast.makeText(VideoPlayerApplication.getContext(), "Sorry, this video cannot be played. Please try other link", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(VideoPlayerApplication.getContext(), "NO Network. Please check your network", Toast.LENGTH_SHORT).show();
        }
    }
}
