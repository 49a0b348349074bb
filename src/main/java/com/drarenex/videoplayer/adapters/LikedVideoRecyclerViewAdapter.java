/*
 * RecyclerView adapter for the favourite-videos screen; it binds the thumbnail URL and name of
 * each item in a list supplied through setData, and a row click opens the player. Each row's
 * overflow icon shows a popup that either opens the video or removes it. Removal starts an
 * asynchronous database delete, takes the item out of the shared list, notifies the removed
 * position, and tells the owning activity once the list is empty. ViewHolder is an inner class so
 * that it can reach the adapter's list and activity.
 */
package com.drarenex.videoplayer.adapters;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.FavouriteVideoActivity;
import com.drarenex.videoplayer.R;
import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;
import com.drarenex.videoplayer.task.DeleteUserLikedVideoAsyncTask;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.util.ArrayList;

public class LikedVideoRecyclerViewAdapter extends RecyclerView.Adapter<LikedVideoRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setData is called, in which case the count is 0. The list is held by reference,
     * so removals from the popup also change the caller's list.
     */
    private ArrayList<FavouriteVideoData> mFavouriteVideoDataArrayList;
    private final FavouriteVideoActivity mListener;

    public LikedVideoRecyclerViewAdapter(FavouriteVideoActivity listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.player_video_in_media_directory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mFavouriteVideoDataArrayList != null ? mFavouriteVideoDataArrayList.size() : 0;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing the bitmap keeps a recycled row from briefly showing the previous thumbnail;
        // any failure here is ignored so that recycling still completes.
        try {
            holder.mItem = null;
            if(holder.mIVPreviewVideoImage != null) {
                holder.mIVPreviewVideoImage.setImageBitmap(null);
            }
        } catch (Exception ignored) {

        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(mFavouriteVideoDataArrayList != null) {
            holder.mItem = mFavouriteVideoDataArrayList.get(position);
            if (holder.mItem != null) {
                // The URL is set on the view before the view is passed to
                // VideoThumbUtility.getImage.
                holder.mIVPreviewVideoImage.setUrl(holder.mItem.getThumbUrl());
                VideoThumbUtility.getImage(holder.mIVPreviewVideoImage);
                Utility.setTextWithVisibility(holder.mTxtVideoFileName, holder.mItem.getName());
                // Blanks the count text, which this shared row layout also contains.
                Utility.setTextWithVisibility(holder.mTxtNoVideos, "");

                // The holder itself handles the click, so the popup acts on whatever item the
                // holder holds at click time.
                holder.mImgMoreImage.setOnClickListener(holder);

            }
        }
        // Set on every bind, even when the list is null; mItem is read when the click happens, so
        // the listener follows rebinding.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtility.startPlayerActivity(holder.mView.getContext(), holder.mItem);
            }
        });
    }

    /**
     * Does not notify the adapter, so the caller must trigger a refresh after calling this.
     */
    public void setData(ArrayList<FavouriteVideoData> favouriteVideoDataArrayList) {
        this.mFavouriteVideoDataArrayList = favouriteVideoDataArrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final IVVideoThumbView mIVPreviewVideoImage;
        private final TextView mTxtVideoFileName;
        private final TextView mTxtNoVideos;
        private final ImageView mImgMoreImage;
        /**
         * The popup is anchored to this view rather than to the clicked icon.
         */
        private final View mPopupAnchor;
        private final View mView;
        /**
         * Current item; set on bind and cleared when the row is recycled.
         */
        private FavouriteVideoData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIVPreviewVideoImage = view.findViewById(R.id.iv_preview_video);
            mTxtVideoFileName = view.findViewById(R.id.txt_video_file_name);
            mTxtNoVideos = view.findViewById(R.id.txt_no_of_video);
            mImgMoreImage = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
        }

        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(v.getContext(), mPopupAnchor);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.player_user_liked_popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.action_open_video) {
                        StartActivityUtility.startPlayerActivity(v.getContext(), mItem);
                    }else if(item.getItemId() == R.id.action_remove_liked) {
                        // A new task for each removal; the database delete runs separately from
                        // the immediate list update below.
                        DeleteUserLikedVideoAsyncTask deleteLikedVideoTask = new DeleteUserLikedVideoAsyncTask(FavouriteVideoSqliteUtility.getInstance());
                        deleteLikedVideoTask.execute(mItem);
                        // The index is read before the removal, because notifyItemRemoved needs
                        // the old position: removing B from [A, B, C] notifies position 1 and
                        // leaves [A, C].
                        int index = mFavouriteVideoDataArrayList.indexOf(mItem);
                        mFavouriteVideoDataArrayList.remove(mItem);
                        notifyItemRemoved(index);
                        if(getItemCount() == 0 && mListener != null) {
                            mListener.setNoContent();
                        }
                    }
                    // Returning true marks every menu click as handled.
                    return true;
                }
            });
            popup.show();
        }
    }

}
