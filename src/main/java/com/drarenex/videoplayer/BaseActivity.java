/*
 * Manages the banner, interstitial and native ad lifecycle for the activities built on it, shows
 * an update prompt and an in-house ad taken from remote config, and finishes the screen when the
 * running package name differs from the expected one. onResume and onPause switch
 * mActivityRunningInFG, which gates both the update dialog and showing an interstitial. onDestroy
 * sets mIsActivityDestroyed so that a late native ad result or the update dialog does nothing on a
 * dead window. Subclasses call the load methods from their own setup, then call showInterstitial
 * when they want a loaded interstitial shown.
 */
package com.drarenex.videoplayer;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.drarenex.videoplayer.adapters.LiveVideoMultipleLinkAdapter;
import com.drarenex.videoplayer.ads.AdvertisementInfo;
import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.config.entity.AppBuildInfo;
import com.drarenex.videoplayer.utils.AdMobAdsUtility;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

public class BaseActivity extends AppCompatActivity {

    /**
     * Bit flags matched against AdvertisementInfo.whichScreen in addInHouseAd, where a screen
     * qualifies only if every bit of its flag is set; e.g. whichScreen 11 passes both checks,
     * since 11 & 1 == 1 and 11 & 10 == 10.
     */
    private static final int VIDEO_PLAYER_SHOWAD = 10;
    public static final int NAV_MAIN_ACTIVITY_SHOWAD = 1;

    /**
     * True between onResume and onPause; while false, showInterstitial returns false and
     * handleAppUpdate shows nothing.
     */
    protected boolean mActivityRunningInFG;

    /**
     * The update dialog currently on screen, kept so onStop can dismiss it; reset to null after
     * dismissal.
     */
    private AlertDialog mUpadteDialogShowning;
    /**
     * Set in onDestroy and checked before showing the update dialog and when a native ad arrives.
     */
    private boolean mIsActivityDestroyed;

    /**
     * Created lazily by loadAdMobBannerAds and reused for later requests; paused, resumed and
     * destroyed along with the activity.
     */
    private AdView mAdMobBannerAdView;

    /**
     * Single interstitial slot; cleared after a show or a failed show so the next
     * loadAdMobInterstitialAd call can create a fresh ad.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The native ad currently handed to the screen; a replaced ad is destroyed on arrival of the
     * next one, and the current one in onDestroy.
     */
    private UnifiedNativeAd mNativeAdvancedAd;

    // Support pause and resume for AdView
    @Override
    protected void onResume() {
        super.onResume();
        // Null when ads are disabled or loadAdMobBannerAds was never called, so there is nothing
        // to resume.
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.resume();
        }
        mActivityRunningInFG = true;
        // Runs on every resume, so a mismatched package name also closes a screen coming back from
        // the background.
        isGenuineApp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Dismissed on stop so the dialog is not left attached to a hidden activity; any
            // failure while dismissing is swallowed.
            if (mUpadteDialogShowning != null && mUpadteDialogShowning.isShowing()) {
                mUpadteDialogShowning.dismiss();
                mUpadteDialogShowning = null;
            }
        }catch (Exception ignored){}
    }

    protected void handleAppUpdate(){
        // A config result handled while the activity is in the background shows no prompt.
        if(mActivityRunningInFG){
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String appVersion = pInfo.versionName;
                AppBuildInfo appBuildInfo = DownloaderConfigInfo.getAppBuildInfo();
                if(appBuildInfo != null){
                    // Prompts whenever the configured version name differs from the installed one,
                    // ignoring case; missing build info or a null configured name shows nothing.
                    if(appBuildInfo.mAppVersionName != null && !appBuildInfo.mAppVersionName.equalsIgnoreCase(appVersion)){
                        showUpdateDialog(appBuildInfo);
                    }
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The positive button opens the configured install URL in an external browser, the negative
     * button just closes, and whether back or an outside tap cancels comes from the config.
     */
    private void showUpdateDialog(final AppBuildInfo appBuildInfo){

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartActivityUtility.showLinkInExternalBrowser(BaseActivity.this, appBuildInfo.mAppInstallUrl);
            }
        };

        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(appBuildInfo.mTitle)
                    .setMessage(appBuildInfo.mDescription)
                    .setPositiveButton(appBuildInfo.mPositiveBtnLabel, positiveListener)
                    .setNegativeButton(android.R.string.no, null).setCancelable(appBuildInfo.mIsCancellable);
            // After onDestroy the dialog is not shown, since its window would belong to a
            // destroyed activity; builder exceptions and errors are swallowed.
            if(!mIsActivityDestroyed){
                mUpadteDialogShowning = builder.show();
            }
        }catch(Exception | Error ignored){

        }
    }

    // Closes the activity when running under a different package name
    private void isGenuineApp(){
        final String pkgName = getApplication().getPackageName();
        // The comparison ignores case, and a null package name lets the activity continue.
        if(pkgName != null && !pkgName.equalsIgnoreCase("com.drarenex.videoplayer")){
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Banner paused and foreground flag cleared before super.onPause.
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.pause();
        }
        mActivityRunningInFG = false;
        super.onPause();
    }

    public boolean showInterstitial() {
        boolean mShown = false;
        try{
            // Needs foreground, an existing ad and a finished load; otherwise returns false and
            // keeps the ad for a later call.
            if(mActivityRunningInFG && mInterstitialAd != null && mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                // A shown interstitial is not reused, so the slot is emptied and the next load
                // call builds a new ad.
                mInterstitialAd = null;
                mShown = true;
            }
        }catch (Exception ignored){
            // On failure the slot is dropped so it does not block a later loadAdMobInterstitialAd.
            mInterstitialAd = null;
        }
        return mShown;
    }

    /**
     * Reports load state without showing anything; false when no ad exists or the check throws.
     */
    public boolean isInterstitialLoaded(){
        boolean mInterstitialLoaded = false;
        try{
            if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                mInterstitialLoaded = true;
            }
        }catch (Exception ignored){}
        return mInterstitialLoaded;
    }

    /**
     * Builds an unloaded interstitial bound to this activity; loading is a separate step.
     */
    private InterstitialAd newInterstitialAd(AdListener adListener, String adUnit) {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    /**
     * Ignores null; each call sends a fresh default request.
     */
    private void loadInterstitial(InterstitialAd interstitial) {
        if(interstitial != null){
            final AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialRequest);
        }
    }

    /**
     * Does nothing when config disables ads; otherwise the view is obtained once and each call
     * only issues a new request, and if the utility returns null a later call tries again.
     */
    public void loadAdMobBannerAds() {
        if (DownloaderConfigInfo.isShowAds()) {
            if (mAdMobBannerAdView == null) {
                mAdMobBannerAdView = AdMobAdsUtility.getAdMobView(this);
            }
            if (mAdMobBannerAdView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdMobBannerAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * Ignored while an interstitial is still loading or loaded, so the listener and ad unit passed
     * here take effect only after the previous ad was shown, failed to show or failed to load.
     */
    protected void loadAdMobInterstitialAd(AdListener mAdListener, String adUnitId) {
        // Since && binds tighter than ||, this reads as null || (!loading && !loaded).
        if(mInterstitialAd == null || !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()){
            mInterstitialAd = newInterstitialAd(mAdListener, adUnitId);
            loadInterstitial(mInterstitialAd);
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are released and the destroyed flag set before super.onDestroy so pending native
        // callbacks discard their result.
        if (mAdMobBannerAdView != null) {
            mAdMobBannerAdView.destroy();
        }

        if(mNativeAdvancedAd != null){
            mNativeAdvancedAd.destroy();
        }
        Log.d("Destroy", "OnDestroy called from " + getClass().getName());
        mIsActivityDestroyed = true;
        super.onDestroy();
    }

    /**
     * With an adapter the ad goes into the list; with null it is rendered into
     * fl_native_adplaceholder, and nothing is requested if the layout has no such container.
     */
    public void loadNativeAdvancedAd(final LiveVideoMultipleLinkAdapter inRecycleViewAdapter) {

        if(inRecycleViewAdapter == null){
            final FrameLayout mContainer = findViewById(R.id.fl_native_adplaceholder);
            if(mContainer == null){
                return;
            }
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Show the ad.
                if(mNativeAdvancedAd != null && !mIsActivityDestroyed){
                    mNativeAdvancedAd.destroy();
                }

                // A result arriving after onDestroy is destroyed at once and never stored or
                // shown.
                if(mIsActivityDestroyed){
                    unifiedNativeAd.destroy();
                    return;
                }
                mNativeAdvancedAd = unifiedNativeAd;

                //used for recycleview
                if(inRecycleViewAdapter != null){
                    // The adapter receives the ad and is told its whole data set changed so it
                    // rebinds.
                    inRecycleViewAdapter.setNativeAd(mNativeAdvancedAd);
                    inRecycleViewAdapter.notifyDataSetChanged();

                    //used for main video listing
                }else{
                    // The container is looked up again at callback time; removeAllViews means
                    // repeated loads replace the previous ad instead of stacking.
                    FrameLayout container = findViewById(R.id.fl_native_adplaceholder);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    if(container != null){
                        AdMobAdsUtility.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        container.removeAllViews();
                        container.addView(adView);
                    }
                }
            }
        });

        // Video assets inside the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Load failures are ignored: no retry, and any earlier native ad stays in place.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Reads the in-house ad from config and renders it into in_house_ad_placeholder as an image or
     * a text row; any exception, such as a layout without that container, is swallowed and no ad
     * appears.
     */
    public void addInHouseAd() {
        try{
            AdvertisementInfo mAdvertisementInfo = DownloaderConfigInfo.getInHouseAdInfo();
            if(mAdvertisementInfo != null){
                // Screen filtering covers only these two subclasses; other activities show the ad
                // whatever whichScreen holds.
                if(this instanceof MainVideoListActivity) {
                    if((mAdvertisementInfo.whichScreen & NAV_MAIN_ACTIVITY_SHOWAD) != NAV_MAIN_ACTIVITY_SHOWAD)
                        return;
                }
                if(this instanceof VideoPlayerActivity) {
                    if((mAdvertisementInfo.whichScreen & VIDEO_PLAYER_SHOWAD) != VIDEO_PLAYER_SHOWAD)
                        return;
                }

                LinearLayout mAdContainer = findViewById(R.id.in_house_ad_placeholder);
                // Types other than image and text add nothing and leave the container unchanged.
                if(mAdvertisementInfo.adType == AdvertisementInfo.TYPE_IMAGE){
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // A positive height is in dp and converted to pixels through
                    // Utility.getDPValue; zero or negative keeps wrap_content.
                    if(mAdvertisementInfo.adInfoHeight > 0.0f){
                        height = (int)Utility.getDPValue(BaseActivity.this, mAdvertisementInfo.adInfoHeight);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;

                    IVVideoThumbView mAdImageView = new IVVideoThumbView(this);
                    mAdImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mAdImageView.setAdjustViewBounds(true);
                    // Cleared first so repeated calls do not stack ads.
                    mAdContainer.removeAllViews();
                    mAdContainer.addView(mAdImageView, lp);
                    mAdImageView.setUrl(mAdvertisementInfo.imgUrl);
                    VideoThumbUtility.getImageInThread(mAdImageView, true);
                    // Tapping the image opens the ad link in an external browser.
                    mAdImageView.setOnClickListener(view -> StartActivityUtility.showLinkInExternalBrowser(BaseActivity.this, mAdvertisementInfo.linkUrl));


                }else if(mAdvertisementInfo.adType == AdvertisementInfo.TYPE_TEXT){
                    // Reuses the video-folder row layout for the text ad, hides its overflow
                    // holder, and hides the title or description line when that field is null.
                    View mAdView = LayoutInflater
                            .from(this).inflate(R.layout.player_video_in_media_directory_item, mAdContainer, false);

                    IVVideoThumbView mAdThumbView = mAdView.findViewById(R.id.iv_preview_video);
                    View mLlMoreHolder = mAdView.findViewById(R.id.ll_more_holder);
                    mLlMoreHolder.setVisibility(View.GONE);

                    TextView mTxtVideoFileName = mAdView.findViewById(R.id.txt_video_file_name);
                    TextView mNoOfVideo = mAdView.findViewById(R.id.txt_no_of_video);

                    if(mAdvertisementInfo.adtitle != null){
                        mTxtVideoFileName.setText(mAdvertisementInfo.adtitle);
                        mTxtVideoFileName.setVisibility(View.VISIBLE);
                    }else{
                        mTxtVideoFileName.setVisibility(View.GONE);
                    }

                    if(mAdvertisementInfo.desc != null){
                        mNoOfVideo.setText(mAdvertisementInfo.desc);
                        mNoOfVideo.setVisibility(View.VISIBLE);
                    }else{
                        mNoOfVideo.setVisibility(View.GONE);
                    }

                    // Same height rule as the image branch, but without horizontal centring.
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if(mAdvertisementInfo.adInfoHeight > 0.0f){
                        height = (int)Utility.getDPValue(BaseActivity.this, mAdvertisementInfo.adInfoHeight);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

                    mAdContainer.removeAllViews();
                    mAdContainer.addView(mAdView, lp);
                    mAdThumbView.setUrl(mAdvertisementInfo.imgUrl);
                    VideoThumbUtility.getImageInThread(mAdThumbView, true);
                    // The whole row is clickable, not only the thumbnail.
                    mAdView.setOnClickListener(view -> StartActivityUtility.showLinkInExternalBrowser(BaseActivity.this, mAdvertisementInfo.linkUrl));
                }
            }

        }catch (Exception ignored){

        }
    }
}
