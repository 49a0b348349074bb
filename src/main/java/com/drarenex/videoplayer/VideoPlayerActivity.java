/*
 * Lists live-video links through LiveVideoMultipleLinkAdapter, with either native ads inside the
 * list or a banner, as DownloaderConfigInfo decides, plus an optional interstitial. Leaving
 * through back or the up button first tries showInterstitial. If an ad was shown,
 * mIsActivityFinishing is set and mAdListener finishes the activity when that ad closes. A click
 * handled here forwards the launching intent's extras to LiveVideoLoadingActivity.
 */
package com.drarenex.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.drarenex.videoplayer.adapters.LiveVideoMultipleLinkAdapter;
import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.config.entity.AppConfig;
import com.drarenex.videoplayer.config.listener.IConfigDownloadListener;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, IConfigDownloadListener {
    /**
     * Set only when leaving was deferred to an interstitial, so closing an ad shown at any other
     * time does not finish the screen.
     */
    private boolean mIsActivityFinishing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_ads);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            String screenName = null;
            Intent intent = getIntent();
            if (intent != null) {
                screenName = intent.getStringExtra("name");
            }
            // The title falls back to "Live Video" when the name extra is absent.
            actionBar.setTitle(screenName != null ? screenName : "Live Video");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        RecyclerView recyclerView = findViewById(R.id.list);
        LiveVideoMultipleLinkAdapter liveVideoMultipleLinkAdapter = new LiveVideoMultipleLinkAdapter(this);
        recyclerView.setAdapter(liveVideoMultipleLinkAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        AppConfig.downloadPlayerConfig(this);
        // The config download reports back later through onConfigDownloadComplete, so both flags
        // here use whatever DownloaderConfigInfo holds at this moment.
        if (DownloaderConfigInfo.isShowNativeAdInRecycleView()) {
            loadNativeAdvancedAd(liveVideoMultipleLinkAdapter);
        } else {
            loadAdMobBannerAds();
        }

        if (DownloaderConfigInfo.isShowVideoInterstitial()) {
            loadAdMobInterstitialAd(mAdListener, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after the first create.
        handleAppUpdate();
    }


    @Override
    public void onBackPressed() {
        try {
            if (!showInterstitial())
                super.onBackPressed();
            else
                mIsActivityFinishing = true;
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!showInterstitial()) {
                finish();
            } else {
                mIsActivityFinishing = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // All extras of the launching intent are copied, so the loading screen receives the same
        // extras, including name.
        intent.putExtras(getIntent());
        intent.setClass(this, LiveVideoLoadingActivity.class);
        startActivity(intent);
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mIsActivityFinishing) {
                finish();
            }
        }
    };

    @Override
    public void onConfigDownloadComplete() {
        // Posted with runOnUiThread so the in-house ad is added on the UI thread whichever thread
        // delivers the callback.
        runOnUiThread(this::addInHouseAd);
    }
}
