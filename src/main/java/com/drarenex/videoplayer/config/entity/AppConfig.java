/*
 * Holds the app's remote configuration: ad info, external player list, update info, install-dialog
 * text and ad display flags. It also offers a background check for fresh config.
 * downloadPlayerConfig runs on a new thread. If DownloaderConfigInfo reports the current config
 * invalid and due for refresh, it passes the listener on to DownloaderConfigInfo's download.
 * Otherwise it calls the listener directly from that thread, so callbacks arrive off the caller's
 * thread.
 */
package com.drarenex.videoplayer.config.entity;

import com.drarenex.videoplayer.ads.AdvertisementInfo;
import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.config.listener.IConfigDownloadListener;

import java.util.ArrayList;

public class AppConfig {

    public final AdvertisementInfo mAdvertisementInfo;
    public final ArrayList<String> mExternalVPlayerList;
    public final AppBuildInfo mApplicationBuildInfo;
    public final String mInstallDialogTitle;
    public final String mInstallDialogDescription;
    public final String mAppInstallBaseUrl;
    public final int mInterstitialAdVisibilityCode;
    /**
     * Unlike the other fields, these two ad flags are not final, so they can be changed after
     * construction.
     */
    public boolean mIsShowVideoInterstitialAd;
    public boolean mIsShowNativeAdInRecycleView;
    public final boolean mIsPremium;

    public AppConfig(AdvertisementInfo advertisementInfo,
                     ArrayList<String> externalVPlayerList,
                     AppBuildInfo appBuildInfo,
                     String installDialogTitle,
                     String installDialogDescription,
                     String appInstallBaseUrl,
                     int interstitialAdVisibilityCode,
                     boolean isShowVideoInterstitialAd,
                     boolean isPremium,
                     boolean isShowNativeAdInRecycleView){
        mAdvertisementInfo = advertisementInfo;
        mExternalVPlayerList = externalVPlayerList;
        mApplicationBuildInfo = appBuildInfo;
        mInstallDialogTitle = installDialogTitle;
        mInstallDialogDescription = installDialogDescription;
        mAppInstallBaseUrl = appInstallBaseUrl;
        mInterstitialAdVisibilityCode = interstitialAdVisibilityCode;
        mIsShowVideoInterstitialAd = isShowVideoInterstitialAd;
        mIsPremium = isPremium;
        mIsShowNativeAdInRecycleView = isShowNativeAdInRecycleView;
    }

    public static void downloadPlayerConfig(final IConfigDownloadListener listener){
        try {
            Thread t = new Thread(() -> {

                if (!DownloaderConfigInfo.isValidConfig()) {

                    // An invalid config that is not yet due for refresh still reports completion,
                    // so the callback alone does not show whether a download happened.
                    if(DownloaderConfigInfo.shouldRefreshPlayerConfig()) {
                        DownloaderConfigInfo.downloadPlayerConfig(listener);
                    }else{
                        if(listener != null){
                            listener.onConfigDownloadComplete();
                        }
                    }
                }else{
                    if(listener != null) {
                        listener.onConfigDownloadComplete();
                    }
                }
            });
            // The surrounding catch covers only creating and starting the thread; the config check
            // itself runs later on the new thread.
            t.start();
        }catch (Exception ignore){

        }
    }
}
