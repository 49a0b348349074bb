/*
 * Creates standard-size banner AdViews and places them in a screen's holder or the player's
 * container, and fills a native ad's views from a loaded ad. No ad request is made here; the
 * caller loads the returned banners. For native ads the views must be bound to the AdView before
 * setNativeAd registers them.
 */
package com.drarenex.videoplayer.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenex.videoplayer.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobAdsUtility {

    /**
     * The banner of a screen, placed in its layout's banner_ad_holder; null when the layout has
     * none.
     */
    public static AdView getAdMobView(Activity activity) {
        ViewGroup holder = activity.findViewById(R.id.banner_ad_holder);
        if (holder == null) {
            return null;
        }
        AdView adView = newBanner(activity, "YOUR_BANNER_AD_UNIT_ID");
        // Clearing the holder first means a second call replaces the banner instead of adding
        // another one.
        holder.removeAllViews();
        holder.addView(adView);
        return adView;
    }

    /**
     * The player's banner: first in the toolbar holder, or last in the root view.
     */
    public static AdView getAdMobViewForPlayer(Activity activity, View container, boolean isToolbarHolder, String adUnitId) {
        AdView adView = newBanner(activity, adUnitId);
        // Index 0 puts the banner before the toolbar holder's other children; otherwise it goes
        // after them.
        if (isToolbarHolder) {
            ((ViewGroup) container).addView(adView, 0);
        } else {
            ((ViewGroup) container).addView(adView);
        }
        return adView;
    }

    private static AdView newBanner(Activity activity, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        return adView;
    }

    /**
     * Fills the ad_unified views from the ad and registers them with it.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The views are bound to the AdView before the content is filled, so the getters below
        // return them.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Missing body or button text makes that view invisible but keeps its space; a missing
        // icon is removed from the layout instead.
        setOptionalText(adView.getBodyView(), nativeAd.getBody());
        setOptionalText(adView.getCallToActionView(), nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Registering the ad comes last, after every bound view has its content.
        adView.setNativeAd(nativeAd);
    }

    private static void setOptionalText(View view, String text) {
        if (text == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
