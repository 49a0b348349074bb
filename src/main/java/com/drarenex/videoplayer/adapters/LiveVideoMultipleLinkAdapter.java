/*
 * RecyclerView adapter that shows three fixed link rows numbered 1 to 3, plus one native ad row at
 * position 3 once an ad has been set. All link rows share the single click listener passed to the
 * constructor. setNativeAd does not notify the adapter, so the caller must refresh for the ad row
 * to appear.
 */
package com.drarenex.videoplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.drarenex.videoplayer.R;
import com.drarenex.videoplayer.utils.AdMobAdsUtility;

public class LiveVideoMultipleLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the ad row, returned only for position 3.
     */
    private static final int VIEW_TYPE_AD = 101;
    private static final int VIEW_TYPE_LINK = 102;
    private final View.OnClickListener mListener;
    private UnifiedNativeAd mNativeAdLoaded;

    public LiveVideoMultipleLinkAdapter(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_LINK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_video_multiple_link_layout, parent, false);
            return new ViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_advanced_ad_placer_holder, parent, false);
            return new ViewAdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to 2 are link rows and display as 1 to 3; this split must match
        // getItemViewType and getItemCount.
        if(position < 3) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mTextView.setText(String.valueOf(position + 1));
            viewHolder.mView.setOnClickListener(mListener);
        }else {
            ViewAdHolder viewAdHolder = (ViewAdHolder) holder;
            // A new ad view is inflated on every bind, but it only replaces the placeholder's
            // contents when an ad is present.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(viewAdHolder.mNativeAdsPlaceHolder.getContext()).inflate(R.layout.ad_unified, null);
            if(mNativeAdLoaded != null) {
                AdMobAdsUtility.populateUnifiedNativeAdView(mNativeAdLoaded, adView);
                viewAdHolder.mNativeAdsPlaceHolder.removeAllViews();
                viewAdHolder.mNativeAdsPlaceHolder.addView(adView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Three link rows, plus one row once an ad is set.
        return this.mNativeAdLoaded != null ? 4 : 3;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        this.mNativeAdLoaded = ad;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 3, which exists only when an ad is loaded, uses the ad layout.
        return position == 3 ? VIEW_TYPE_AD : VIEW_TYPE_LINK;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final View mView;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            mTextView = itemView.findViewById(R.id.txt_live_video_title);
        }
    }

    private class ViewAdHolder extends RecyclerView.ViewHolder {

        private final FrameLayout mNativeAdsPlaceHolder;

        private ViewAdHolder(@NonNull View itemView) {
            super(itemView);
            // Relies on the root of the ad placeholder layout being a FrameLayout; the cast fails
            // otherwise.
            mNativeAdsPlaceHolder = (FrameLayout) itemView;
        }
    }

}
