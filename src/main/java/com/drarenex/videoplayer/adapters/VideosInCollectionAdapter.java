/*
 * Lists the videos of one folder as rows with name, duration and thumbnail, and routes user
 * actions to a listener supplied together with the list. A row tap and the play actions call
 * onListAdapterInteraction; the more-options popup also offers details, rename, delete, share and
 * adding to favourites. Rename and delete act on the file first, and only then update the item,
 * the list and the view before telling the listener. The listener is cast to Context and Activity
 * for dialogs, toasts and sharing, so it must be an Activity.
 */
package com.drarenex.videoplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.R;
import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videoplayer.share.ShareAsyncTask;
import com.drarenex.videoplayer.task.InsertFavouriteVideoAsyncTask;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosInCollectionAdapter extends RecyclerView.Adapter<VideosInCollectionAdapter.ViewHolder> {
    /**
     * The caller's list, held by reference; deletions here remove entries from it directly.
     */
    private final ArrayList<PhoneVideoFileData>     mPhoneVideoFileDataArrayList;
    /**
     * Besides receiving callbacks, this is cast to Context for dialogs and to Activity for
     * sharing.
     */
    private OnListAdapterInteractionListener        mOnListAdapterInteractionListener;

    public VideosInCollectionAdapter(ArrayList<PhoneVideoFileData> items,
                                     OnListAdapterInteractionListener listener) {
        mPhoneVideoFileDataArrayList = items;
        mOnListAdapterInteractionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.player_video_in_media_collection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (mPhoneVideoFileDataArrayList != null) {
            // The item is stored at bind time and used later by the row click and every popup
            // action. The position is read again at click time: rows below a removed one are not
            // rebound.
            holder.mItem = mPhoneVideoFileDataArrayList.get(position);
            holder.mPosition = position;

            // Both adapters inflate the same row layout; here the count field gets null, while the
            // name and duration fields get this video's values.
            if (holder.mItem != null) {
                Utility.setTextWithVisibility(holder.mTxtNoVideos,
                null);
                Utility.setTextWithVisibility(holder.mTxtVideoFileName,
                holder.mItem.getName());
                Utility.setTextWithVisibility(holder.mVideoDurationTxt,
                holder.mItem.getVideoTimeString());
                holder.mImgViewPreview.setUrl(holder.mItem.getPath());
                // Clears the bitmap left from the row's previous item before the thumbnail is
                // requested for the new path, so a reused row does not keep showing another
                // video's image.
                holder.mImgViewPreview.setImageBitmap(null);
                VideoThumbUtility.getImage(holder.mImgViewPreview);

                holder.mImgViewMoreOptions.setOnClickListener(holder);
            }
        }
        
        // The tap passes the holder's current adapter position, which can be
        // RecyclerView.NO_POSITION while a change is still pending layout.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnListAdapterInteractionListener) {
                    mOnListAdapterInteractionListener.onListAdapterInteraction(holder.mItem,
                    holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != mPhoneVideoFileDataArrayList) ? mPhoneVideoFileDataArrayList.size() : 0;
    }

    /**
     * Implemented by the hosting activity. For deletions the row is already gone from the list
     * when onDeleteVideo runs.
     */
    public interface OnListAdapterInteractionListener {
        void onListAdapterInteraction(PhoneVideoFileData inItem, int pos);
        
        void showVideoDetails(PhoneVideoFileData inItem);
        
        void onRenamedVideo(PhoneVideoFileData inItem, int pos);
        
        void onDeleteVideo(PhoneVideoFileData inItem, int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
    PopupMenu.OnMenuItemClickListener{
        /**
         * Bind-time position, replaced by getAdapterPosition whenever a popup action runs.
         */
        int                                 mPosition;
        private final View                  mView;
        public PhoneVideoFileData           mItem;
        private final IVVideoThumbView      mImgViewPreview;
        private final TextView              mVideoDurationTxt;
        private final TextView              mTxtVideoFileName;
        private final TextView              mTxtNoVideos;
        private final ImageView             mImgViewMoreOptions;
        private final View                  mPopupAnchor;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mImgViewPreview = view.findViewById(R.id.iv_preview_video);
            mTxtVideoFileName = view.findViewById(R.id.txt_video_file_name);
            mTxtNoVideos = view.findViewById(R.id.txt_no_of_video);
            mImgViewMoreOptions = view.findViewById(R.id.iv_action_more_options);
            mPopupAnchor = view.findViewById(R.id.iv_more_options_anchor);
            mVideoDurationTxt = view.findViewById(R.id.txt_video_duration);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int       
            id = item.getItemId();
            // Example: after the row at 2 is removed, the row bound at 5 reports 4 here, and that
            // 4 is what the play, rename and delete actions receive.
            mPosition = getAdapterPosition();

            if (id == R.id.action_play) {
                if (mOnListAdapterInteractionListener != null) {
                    mOnListAdapterInteractionListener.onListAdapterInteraction(mItem, mPosition);
                }
            } else if (id == R.id.action_play_from_start) {
                if (mOnListAdapterInteractionListener != null) {
                    PhoneVideoResumeUtility.
                    removeResumePos(mItem.getPath());

                    if (mOnListAdapterInteractionListener != null) {
                        mOnListAdapterInteractionListener.onListAdapterInteraction(mItem, mPosition);
                    }
                }
            } else if (id == R.id.action_information) {
                if (mOnListAdapterInteractionListener != null) {
                    mOnListAdapterInteractionListener.showVideoDetails(mItem);
                }
            } else if (id == R.id.action_rename_video) {
                showRenameDialog(mItem, mPosition);
            } else if (id == R.id.action_delete_download) {
                showDeleteConfirmDialog(mItem, mPosition);
            } else if (id == R.id.action_share_download) {
                // The cast requires the listener to be an Activity.
                shareFile((Activity)mOnListAdapterInteractionListener, mItem);
            } else if (id == R.id.action_add_liked) {
                // When getFavItem returns null nothing is stored; otherwise the insert runs on an
                // AsyncTask against the instance from FavouriteVideoSqliteUtility.getInstance.
                FavouriteVideoData      fvData = FavouriteVideoData.getFavItem(mItem);
                if (fvData != null) {
                    new InsertFavouriteVideoAsyncTask(
                    FavouriteVideoSqliteUtility.getInstance()).
                    execute(fvData);
                }
            }
            // Returning false leaves the menu event unconsumed after the action has run.
            return false;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_action_more_options) {
                showVideoMorePopup(view);
            }
        }

        private void showVideoMorePopup(View inView) {
            PopupMenu popup = new PopupMenu(inView.getContext(), mPopupAnchor);
            popup.inflate(R.menu.player_video_popup_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }
    
    /**
     * The dialog's Context is the listener cast, so the listener must be a Context.
     */
    private void showDeleteConfirmDialog(final PhoneVideoFileData inItem, final int inPosition) {
        new AlertDialog.Builder((Context) mOnListAdapterInteractionListener)
        .setTitle(R.string.confirm)
        .setMessage(R.string.delete_video_warning)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                List<PhoneVideoFileData>    dataList = mPhoneVideoFileDataArrayList;
                
                PhoneVideoFileData      phoneVideoFileData = null;
                // The item is found by equals. Its file is deleted even when the item is no longer
                // in the list, but the row is removed and onDeleteVideo called only if the file
                // was deleted and an entry was actually removed.
                int         index = dataList.indexOf(inItem);
                File            file = new File(inItem.getPath());
                
                if (file.delete() && index > -1 && index < dataList.size()) {
                    phoneVideoFileData = dataList.remove(index);
                    notifyItemRemoved(index);
                }
                
                // The listener receives the object taken out of the list, which matches inItem by
                // equals but need not be the same instance, together with the position from when
                // the action began.
                if (mOnListAdapterInteractionListener != null && phoneVideoFileData != null) {
                    mOnListAdapterInteractionListener.onDeleteVideo(phoneVideoFileData, inPosition);
                }
            }})
        .setNegativeButton(android.R.string.no, null).show();
    }
    
    /**
     * The content URI comes from FileProvider with the package name plus ".provider" as authority,
     * which must match a provider declared by the app whose paths cover the file, or getUriForFile
     * throws. The one-URI list and the wildcard MIME type go to ShareAsyncTask.
     */
    private void shareFile(Activity inActivity, PhoneVideoFileData inData) {
        String      filepath = inData.getPath();
        File        originalFile = new File(filepath);
        ArrayList<Uri>  shareUriList = new ArrayList<>();
        Uri     uri = FileProvider.getUriForFile(inActivity,
                inActivity.getApplicationContext().getPackageName() + ".provider", originalFile);
        shareUriList.add(uri);
        
        ShareAsyncTask  task = new ShareAsyncTask(inActivity, shareUriList);
        task.execute("*/*");
    }
    
    /**
     * The name is split at its first dot so that only the base name is edited and the extension is
     * kept. Example: "clip.final.mp4" shows "clip" and keeps ".final.mp4"; a name without a dot
     * keeps an empty extension.
     */
    private void showRenameDialog(final PhoneVideoFileData inItem, final int inPosition) {
        final Context      context = (Context)mOnListAdapterInteractionListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        
        View view = inflater.inflate(R.layout.player_rename_dialog_layout, null);
        
        final EditText editTextRenameFile = view.findViewById(R.id.et_rename_file_name);
        int     index = inItem.getName().indexOf(".");
        String  filename = inItem.getName();
        final String    fileExtension;
        
        if (index > -1) {
            fileExtension = filename.substring(index);
            filename = filename.substring(0, index);
        } else {
            fileExtension = "";
        }
        
        editTextRenameFile.setText(filename);
        
        new AlertDialog.Builder(context)
        .setTitle("Rename")
        .setView(view)
        .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String  strRenameTo = editTextRenameFile.getText().toString();
                
                // An empty entry shows a toast and leaves the file untouched.
                if (!strRenameTo.isEmpty()) {
                    File    oldFile = new File(inItem.getPath());
                    String  newPath = inItem.getPath();
                    // Everything after the last slash is replaced. Example: "/dir/a.mp4" with "b"
                    // typed becomes "/dir/b.mp4".
                    newPath = newPath.substring(0, newPath.lastIndexOf("/"));
                    newPath = newPath + "/" + strRenameTo + fileExtension;
                    File    newFile = new File(newPath);
                    
                    // An existing target stops the rename with a toast before renameTo is tried.
                    if (newFile.exists()) {
                        Utility.showToast(context, context.
                        getString(R.string.this_filename_already_present));
                    } else {
                        boolean     result = oldFile.renameTo(newFile);
                        
                        // The item changes only after the file rename succeeds: the new name and
                        // path are set and the previous ones are kept in oldName and oldPath
                        // before the toast and the listener call.
                        if (result) {
                            String      oldName = inItem.getName();
                            String      oldPath = inItem.getPath();
                            inItem.setName(strRenameTo+ fileExtension);
                            inItem.setPath(newPath);
                            inItem.setOldName(oldName);
                            inItem.setOldPath(oldPath);
                            Utility.showToast(context, context.
                            getString(R.string.file_renamed_to) + strRenameTo);
                            
                            if (mOnListAdapterInteractionListener != null) {
                                mOnListAdapterInteractionListener.onRenamedVideo(inItem, inPosition);
                            }
                            
                            List<PhoneVideoFileData>    dataList = mPhoneVideoFileDataArrayList;
                            
                            // The row is looked up again by equals after the name and path have
                            // changed, and is refreshed only if it is found.
                            int     index = dataList.indexOf(inItem);
                            
                            if (index > -1 && index < dataList.size()) {
                                notifyItemChanged(index);
                            }
                        } else {
                            Utility.showToast(context, context.
                            getString(R.string.error_in_renaming_file));
                        }
                    }
                } else {
                    Utility.showToast(context, context.
                        getString(R.string.not_able_to_rename_file));
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
