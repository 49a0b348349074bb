/*
 * Reads a load-balancer address from a response. For JSON with a channelsList, it takes the first
 * entry with a non-empty fmsUrl; otherwise it takes the text after the first equals sign, or the
 * whole response when there is none.
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.volley.IVideoMeta;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBalanceData implements IVideoMeta {

    public String mLoadBalanceAddress;

    @Override
    public boolean parse(String data) {
        try {
            if (data.contains("channelsList")) {
                JSONArray array = new JSONObject(data).getJSONArray("channelsList");
                // If every fmsUrl is empty, the field keeps the last entry's value; a missing
                // fmsUrl or bad JSON throws into the catch, leaving the value read so far.
                for (int count = 0; count < array.length(); count++) {
                    JSONObject object = array.getJSONObject(count);
                    mLoadBalanceAddress = object.getString("fmsUrl");
                    if (mLoadBalanceAddress != null && !mLoadBalanceAddress.isEmpty()) {
                        return false;
                    }
                }
            } else {
                int indexOf = data.indexOf("=");
                if (indexOf > -1) {
                    // Example: a=b=c gives b=c, since only the first equals sign splits.
                    mLoadBalanceAddress = data.substring(indexOf + 1, data.length());
                } else {
                    mLoadBalanceAddress = data;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

}
