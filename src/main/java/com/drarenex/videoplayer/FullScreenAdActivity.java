/*
 * Hosts an AdMob banner and an interstitial for a screen. initAds reads a banner position from the
 * launching intent, builds the banner into one of two containers and loads it, and the lifecycle
 * overrides then pause, resume and destroy that same banner. loadInterstitialAd creates and loads
 * an interstitial only when none is held, and showInterstitial shows a loaded one and then drops
 * it. A back press tries the interstitial first, and the ad's listener finishes the activity once
 * the ad is closed.
 */
package com.drarenex.videoplayer;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.drarenex.videoplayer.utils.AdMobAdsUtility;

public class FullScreenAdActivity extends Activity{
    /**
     * Cleared on each showInterstitial call and set after the listener finishes the activity, so
     * code reading it can tell a finish caused by closing the ad from other finishes.
     */
    protected boolean mIsFinishCallFromInterstitial;
    private AdView mAdMobAdsView;
    private InterstitialAd mInterstitialAd;
    protected boolean showFullScreenAd(){
        return showInterstitial();    
    }

    protected void initAds(){
        try {
            // The value is -1 when the extra is absent, so no banner is built or loaded; an
            // exception here is swallowed, leaving mAdMobAdsView null and the pause, resume and
            // destroy overrides doing nothing.
            int banner_ad_pos = getIntent().getIntExtra("INTENT_EXTRA_BANNER_AD_POS", -1);

            // 1: banner in the toolbar area, 2: banner at the bottom of the root view
            if (banner_ad_pos == 1) {
                mAdMobAdsView = AdMobAdsUtility.getAdMobViewForPlayer(this,
                        findViewById(R.id.ll_toolbar_action_buttons_holder), true,
                        "YOUR_BANNER_AD_UNIT_ID");
                loadAds();
            } else if (banner_ad_pos == 2) {
                mAdMobAdsView = AdMobAdsUtility.getAdMobViewForPlayer(this, findViewById(R.id.root),
                        false,
                        "YOUR_BANNER_AD_UNIT_ID");
                loadAds();
            }
        } catch (Exception e) {
        }
    }

    private void loadAds() {
        if (mAdMobAdsView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdMobAdsView.loadAd(adRequest);
        }
    }
    @Override
    protected void onPause() {

        if (mAdMobAdsView != null) {
            mAdMobAdsView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdMobAdsView != null) {
            mAdMobAdsView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdMobAdsView != null) {
            mAdMobAdsView.destroy();
        }
        super.onDestroy();
    }

    protected boolean showInterstitial() {
        try {
            mIsFinishCallFromInterstitial = false;
            // A null ad or one that has not finished loading makes this return false, so callers
            // fall back to their normal back or finish path.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                mInterstitialAd.show();
                // Dropping the reference means each loaded ad is shown at most once;
                // loadInterstitialAd must run again to prepare another.
                mInterstitialAd = null;
                return true;
            }
        } catch (Exception e) {
            mInterstitialAd = null;
        }

        return false;
    }
    private void loadInterstitial(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private InterstitialAd newInterstitialAd(AdListener adListener) {
        // Create a new interstitial with the given listener
        InterstitialAd ad = new InterstitialAd(this);
        String interstitial_id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        ad.setAdUnitId(interstitial_id);
        ad.setAdListener(adListener);
        return ad;
    }

    protected void loadInterstitialAd() {
        // The null guard keeps an ad that is still loading, or loaded but not yet shown, from
        // being replaced.
        if (mInterstitialAd == null) {
            mInterstitialAd = newInterstitialAd(new PlayerInterstitialAdListener());
            loadInterstitial(mInterstitialAd);
        }
    }

    class PlayerInterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // The activity finishes when the ad is closed, not when it is shown, so the screen
            // stays under the ad until it is dismissed.
            FullScreenAdActivity.this.finish();
            mIsFinishCallFromInterstitial = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed ad is dropped too, so the next loadInterstitialAd starts over.
            mInterstitialAd = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The default back behaviour runs only when no interstitial was shown; otherwise
            // finishing waits for onAdClosed in the listener.
            if (!showInterstitial())
                super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

}
