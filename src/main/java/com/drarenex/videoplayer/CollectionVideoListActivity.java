/*
 * Lists the videos of one collection received in the "mediaitems" extra and opens the player for a
 * tapped video, or for the first video from the floating button. Deletions and renames reported by
 * the adapter are collected in two lists. When the user leaves via up or back after any change,
 * the activity returns RESULT_OK with those lists and the collection so the caller can update its
 * own listing.
 */
package com.drarenex.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drarenex.videoplayer.adapters.VideosInCollectionAdapter;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.StartActivityUtility;

import java.util.ArrayList;

public class CollectionVideoListActivity extends BaseActivity implements VideosInCollectionAdapter.OnListAdapterInteractionListener{

    /**
     * Read from the "mediaitems" extra; onCreate uses it without a null check for the title, the
     * adapter and player launches, and it is also sent back in the result.
     */
    private VideoCollectionData mVideoCollectionData;
    /**
     * Both change lists are created on first use; null means no such change happened, which
     * decides whether a result is set.
     */
    private ArrayList<PhoneVideoFileData> mDeletedVideoList;
    private ArrayList<PhoneVideoFileData> mUpdatedVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_in_collection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent mIntent = getIntent();
        mVideoCollectionData = (VideoCollectionData)mIntent.getSerializableExtra("mediaitems");

        FloatingActionButton fab = findViewById(R.id.fab_add_new_download);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Starts playback at index 0 with the whole collection; an empty list throws,
                    // the exception is swallowed and the tap does nothing.
                    StartActivityUtility.startPlayerActivity(CollectionVideoListActivity.this, mVideoCollectionData.getVideoList().get(0), 0, mVideoCollectionData);
                }catch (Exception ignored){

                }
            }
        });

        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null){
            actionbar.setTitle(mVideoCollectionData.getVideoFolderName());
            actionbar.setSubtitle(mVideoCollectionData.getNoOfVideosTxt(false));
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView mVideoListRecycleView = findViewById(R.id.recycle_view_browser_history_list);
        // A grid with one span lays the videos out as a single column.
        mVideoListRecycleView.setLayoutManager(new GridLayoutManager(this, 1));

        VideosInCollectionAdapter mVideoListAdapter = new VideosInCollectionAdapter(mVideoCollectionData.getVideoList(), this);
        mVideoListRecycleView.setAdapter(mVideoListAdapter);
        mVideoListRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try{
                    // Scrolling down hides the button and scrolling up shows it again; dy of 0
                    // changes nothing.
                    if (dy > 0 && fab.isShown())
                        fab.hide();
                    else if (dy < 0 && !fab.isShown())
                        fab.show();
                }catch(Exception ignored){

                }
            }
        });
        // The banner loads only when config enables ads.
        loadAdMobBannerAds();
    }

    @Override
    public void onListAdapterInteraction(PhoneVideoFileData phoneVideoFileData, int selectedPosition) {
        StartActivityUtility.startPlayerActivity(this, phoneVideoFileData, selectedPosition, mVideoCollectionData);
    }

    @Override
    public void showVideoDetails(PhoneVideoFileData phoneVideoFileData) {
        StartActivityUtility.launchVideoDetails(this, phoneVideoFileData);
    }

    @Override
    public void onDeleteVideo(PhoneVideoFileData phoneVideoFileData, int position) {
        if(mDeletedVideoList == null){
            mDeletedVideoList = new ArrayList<>();
        }
        // A deleted video is taken off the renamed list so it is reported only as deleted;
        // matching uses PhoneVideoFileData equality.
        if(mUpdatedVideoList != null && mUpdatedVideoList.contains(phoneVideoFileData)){
            mUpdatedVideoList.remove(phoneVideoFileData);
        }
        mDeletedVideoList.add(phoneVideoFileData);
    }

    @Override
    public void onRenamedVideo(PhoneVideoFileData phoneVideoFileData, int position) {
        if(mUpdatedVideoList == null){
            mUpdatedVideoList = new ArrayList<>();
        }
        // Remove then add keeps each video once and moves it to the end, so repeated renames
        // report it a single time.
        if(mUpdatedVideoList.contains(phoneVideoFileData)){
            mUpdatedVideoList.remove(phoneVideoFileData);
        }
        mUpdatedVideoList.add(phoneVideoFileData);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // Both branches finish; they differ only in whether a result intent is set first, and
            // the item is still passed to super.
            if(mDeletedVideoList != null || mUpdatedVideoList != null){
                setResultData();
                finish(); // close this activity and return to preview activity (if there is any)
            }else{
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void setResultData(){
        final Intent mIntent = new Intent();
        // Empty lists are left out of the intent, while the collection is always included; e.g.
        // renaming a video and then deleting it leaves only the deleted extra.
        if(mDeletedVideoList != null && !mDeletedVideoList.isEmpty()){
            mIntent.putExtra("FOLDER_DELETED_VIDEOS_EXTRA", mDeletedVideoList);
        }
        if(mUpdatedVideoList != null && !mUpdatedVideoList.isEmpty()){
            mIntent.putExtra("FOLDER_UPDATED_VIDEOS_EXTRA", mUpdatedVideoList);
        }
        mIntent.putExtra("mediaitems", mVideoCollectionData);
        setResult(Activity.RESULT_OK, mIntent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes, so the caller receives it.
        if(mDeletedVideoList != null){
            setResultData();
            finish();
        }
        if(mUpdatedVideoList != null){
            setResultData();
            finish();
        }
        super.onBackPressed();
    }
}
