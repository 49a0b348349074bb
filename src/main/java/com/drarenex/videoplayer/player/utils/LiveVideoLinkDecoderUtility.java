package com.drarenex.videoplayer.player.utils;

public class LiveVideoLinkDecoderUtility {

    // Shifts each char back by 3 and alternately appends / prepends it to the result
    public static String isProperVideoUrl(String videoUrl) {
        char c;
        char cc;
        int i = 0;
        int sl = -1; int il = 0; String sp = ""; StringBuffer sb;
        while (i < videoUrl.length()) {
            sb = new StringBuffer();
            c = videoUrl.charAt(i);
            cc = (char) (c - 3);
            i++;
            do {
                if (il % 2 == 0) {sp += cc; if (il > sl) {sl++; il++; break;}}
                else {sp = cc + sp; if (il > sl) {sl++; il++; break;}}
                sl--;
            } while (true);
        }
        return sp;
    }

    public static String clearUrl(String url) {
        for (int i = 0; i < 3; i++) {
            url = url.substring(url.indexOf("/") + 1);
        } return url;
    }

    // Reads hex pairs as chars and alternately appends / prepends them to the result
    public static String decodeDynamicValue(String urlSource) {
        int i = 0; int j = 1; int sl = -1; int il = 0; char a; String sp = ""; StringBuffer sb;
        while (i < urlSource.length() && j < urlSource.length()) {
            sb = new StringBuffer(); sb.append("" + urlSource.charAt(i));
            sb.append("" + urlSource.charAt(j));
            a = (char) Integer.parseInt(sb.toString(), 16);
            i += 2; j += 2;
            do {
                if (il % 2 == 0) {sp += a; if (il > sl) {sl++; il++; break;}}
                else {sp = a + sp; if (il > sl) {sl++; il++; break;}}
                sl--;
            } while (true);
        }
        return sp;
    }
}
