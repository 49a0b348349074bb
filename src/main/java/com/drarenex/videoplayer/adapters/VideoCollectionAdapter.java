/*
 * Shows video folder entries as rows with the folder's video count, its name and a thumbnail
 * loaded from the folder's path, and passes row taps to the hosting activity. The entry list is
 * shared state: setMediaFolderData installs it without notifying, while updateMediaFolder and the
 * delete dialog edit it in place and then send item-level notifications. Each holder keeps the
 * entry bound to it, and both the row tap and the more-options popup read that entry. The popup
 * can open the folder, play its first video with the folder as context, or delete every file in it
 * after confirmation.
 */
package com.drarenex.videoplayer.adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.MainVideoListActivity;
import com.drarenex.videoplayer.R;
import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCollectionAdapter extends RecyclerView.Adapter<VideoCollectionAdapter.ViewHolder> {
    
    /**
     * The hosting activity: it receives item clicks, is the context for the delete dialog and
     * toasts, and is used to start the player.
     */
    private final MainVideoListActivity     mListener;
    /**
     * Null until setMediaFolderData is called; until then getItemCount reports zero and binding
     * fills nothing.
     */
    private List<VideoCollectionData>       mMediaDirectoryList;
    
    public VideoCollectionAdapter(MainVideoListActivity listener) {
        mListener = listener;
    }
    
    @NonNull
    @Override
    public VideoCollectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.player_video_in_media_collection_item, parent, false);
        return new VideoCollectionAdapter.ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Holder fields are filled only when a list is present and the entry is non-null;
        // otherwise the row shows nothing new.
        if (mMediaDirectoryList != null) {
            holder.mCurDirectory = mMediaDirectoryList.get(position);
            
            if (holder.mCurDirectory != null) {
                Utility.setTextWithVisibility(holder.mTVVideoCount, holder.mCurDirectory.
                getNoOfVideosTxt(false));
                Utility.setTextWithVisibility(holder.mTVDirectoryName, holder.mCurDirectory.
                getVideoFolderName());
                
                // The path is set on the thumbnail view before getImage, because getImage receives
                // only the view. The bitmap from a previous item is cleared in onViewRecycled, not
                // here.
                holder.mIVVideoPreview.setUrl(holder.mCurDirectory.getPath());
                VideoThumbUtility.getImage(holder.mIVVideoPreview);
                holder.mIVMoreOptions.setOnClickListener(holder);
            }
        }
        
        // Attached outside the null checks, this listener reads holder.mCurDirectory at tap time,
        // so it forwards whatever entry the holder holds then, possibly null after recycling.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.mCurDirectory);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return (null != mMediaDirectoryList) ? mMediaDirectoryList.size() : 0;
    }
    
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Dropping the entry and the bitmap leaves a recycled holder with no reference to the old
        // folder or its image; any exception is swallowed so super.onViewRecycled still runs.
        try {
            holder.mCurDirectory = null;
            if (holder.mIVVideoPreview != null) {
                holder.mIVVideoPreview.setImageBitmap(null);
            }
        } catch (Exception e) {
            // Ignore Exception
        }
        super.onViewRecycled(holder);
    }
    
    /**
     * Shared by the row tap and the popup's open-directory action, so both reach the activity the
     * same way.
     */
    private void onItemClick(VideoCollectionData inData) {
        if (mListener != null) {
            mListener.onListFragmentInteraction(inData);
        }
    }
    
    /**
     * Stores the caller's list by reference without notifying, so later in-place edits here also
     * change the caller's list.
     */
    public void setMediaFolderData(ArrayList<VideoCollectionData> inCollectionDataList) {
        mMediaDirectoryList = inCollectionDataList;
    }
    
    /**
     * Requires setMediaFolderData to have been called first. The folder entry is found by equals,
     * and nothing happens when it is absent.
     */
    public void updateMediaFolder(VideoCollectionData inCollection, ArrayList<PhoneVideoFileData> inDeleteList,
                                  ArrayList<PhoneVideoFileData> inRenameList) {
        int         pos = mMediaDirectoryList.indexOf(inCollection);
        
        if (pos > -1) {
            VideoCollectionData     data = mMediaDirectoryList.get(pos);
            ArrayList<PhoneVideoFileData>   dataVideoList = data.getVideoList();
            
            // Example: deleting all 3 videos of a 3-video folder empties its list, so the entry
            // and its row are removed; deleting 1 leaves 2 and the row is rebound. Here
            // getNoOfVideosTxt is called with true, while binding calls it with false.
            if (inDeleteList != null) {
                for (int i = 0; i < inDeleteList.size(); i++) {
                    PhoneVideoFileData      videoFileData = inDeleteList.get(i);
                    dataVideoList.remove(videoFileData);
                }
                
                if (dataVideoList.isEmpty()) {
                    mMediaDirectoryList.remove(data);
                    notifyItemRemoved(pos);
                } else {
                    data.getNoOfVideosTxt(true);
                    mMediaDirectoryList.set(pos, data);
                    notifyItemChanged(pos);
                }
            }
            
            // Each renamed item is found in the folder's list by equals, and only its name and
            // path are copied over, so the list keeps its own objects. The row is refreshed once
            // after the loop.
            if (inRenameList != null && !inRenameList.isEmpty()) {
                int     noOfVideos = inRenameList.size();
                
                for (int i = 0; i < noOfVideos; i++) {
                    PhoneVideoFileData      videoFileData = inRenameList.get(i);
                    int         index = dataVideoList.indexOf(videoFileData);
                    
                    if (index > -1 && index < dataVideoList.size()) {
                        PhoneVideoFileData      innerVideoData = dataVideoList.get(index);
                        innerVideoData.setName(videoFileData.getName());
                        innerVideoData.setPath(videoFileData.getPath());
                    }
                }
                
                notifyItemChanged(pos);
            }
        }
    }
    
    /**
     * Listens to both the more-options icon and the popup it opens, so popup actions use the entry
     * of the row that opened it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
    PopupMenu.OnMenuItemClickListener {
        private final View                      mView;
        
        private final IVVideoThumbView          mIVVideoPreview;
        private final TextView                  mTVDirectoryName;
        private final TextView                  mTVVideoCount;
        private final ImageView                 mIVMoreOptions;
        private final View                      mPopupAnchor;
        /**
         * Set on each bind and cleared on recycle; read by the row tap and every popup action.
         */
        private VideoCollectionData             mCurDirectory;
        
        
        public ViewHolder(View view) {
            super(view);
            mView = view;
            
            mIVVideoPreview = view.findViewById(R.id.iv_preview_video);
            mTVDirectoryName = view.findViewById(R.id.txt_video_file_name);
            mTVVideoCount = view.findViewById(R.id.txt_no_of_video);
            mIVMoreOptions = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
        }
        
        /**
         * Returns false after any action, leaving the menu event unconsumed; ids that are not
         * matched do nothing.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int       
            id = item.getItemId();
            
            if (id == R.id.action_open_directory) {
                onItemClick(mCurDirectory);
            } else if (id == R.id.action_play_all_videos) {
                // Starts the player with the folder's first video, index 0 and the folder itself;
                // an empty or missing video list shows a toast instead.
                if (mListener != null) {
                    if (mCurDirectory != null && mCurDirectory.getVideoList() != null
                    && mCurDirectory.getVideoList().size() > 0) {
                        StartActivityUtility.startPlayerActivity(mListener, mCurDirectory.getVideoList().get(0),
                        0, mCurDirectory);
                    } else {
                        Utility.showToast(mListener, R.string.no_videos_present_to_play);
                    }
                }
            } else if (id == R.id.action_delete_download) {
                showConfirmDialogToDelete(mCurDirectory);
            }
            return false;
        }
        
        private void showDirectoryPopupOptions(View inView) {
            // Anchored to a separate anchor view rather than to the tapped icon.
            PopupMenu popup = new PopupMenu(inView.getContext(), mPopupAnchor);
            popup.inflate(R.menu.player_directory_popup_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
        
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_action_more_options) {
                showDirectoryPopupOptions(view);
            }
        }
    }
    
    /**
     * After confirmation the entry is removed from the list before its files are deleted. If the
     * entry is no longer in the list, indexOf gives -1, remove throws, the exception is swallowed,
     * and the files are still deleted. Each delete result is ignored, and no listener is told.
     */
    private void showConfirmDialogToDelete(final VideoCollectionData inItem) {
        new AlertDialog.Builder(mListener)
        .setTitle(R.string.confirm)
        .setMessage(R.string.delete_all_videos_warning)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    int         index;
                    List<VideoCollectionData>   dataList = mMediaDirectoryList;
                    
                    index = dataList.indexOf(inItem);
                    dataList.remove(index);
                    
                    notifyItemRemoved(index);
                } catch (Exception e) {
                    // Ignore exception
                }
                
                if (inItem != null) {
                    ArrayList<PhoneVideoFileData>       videoFileList = inItem.getVideoList();
                    
                    for (int i = 0; i < videoFileList.size(); i++) {
                        PhoneVideoFileData      item = videoFileList.get(i);
                        File        file = new File(item.getPath());
                        file.delete();
                    }
                }
            }})
        .setNegativeButton(android.R.string.no, null).show();
    }
}
