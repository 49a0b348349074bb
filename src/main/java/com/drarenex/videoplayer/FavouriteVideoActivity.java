/*
 * Shows the user's favourite videos stored through FavouriteVideoSqliteUtility, reloading them
 * with GetAllUserLikedVideoAsyncTask on every resume and on swipe-to-refresh. The task reports
 * back through onUserLikedDataObtained, which fills the adapter, toggles the empty message and
 * hides both progress indicators. It extends AppCompatActivity directly, so none of the ad
 * handling or package check of BaseActivity applies here.
 */
package com.drarenex.videoplayer;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarenex.videoplayer.adapters.LikedVideoRecyclerViewAdapter;
import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.listeners.ILikedDBListener;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;
import com.drarenex.videoplayer.task.GetAllUserLikedVideoAsyncTask;

import java.util.ArrayList;

public class FavouriteVideoActivity extends AppCompatActivity implements ILikedDBListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared database helper fetched in onCreate and handed to each load task.
     */
    protected FavouriteVideoSqliteUtility mUserLikedDBUtils;
    private LikedVideoRecyclerViewAdapter mLikedVideoRecyclerViewAdapter;

    private View mProgressIndicator;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected TextView mNoVideosMsgTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }

        RecyclerView mVideoListRecycleView = findViewById(R.id.recycle_view_browser_history_list);
        mProgressIndicator = findViewById(R.id.progress_indicator);
        mNoVideosMsgTxt = findViewById(R.id.txt_no_videos_found_msg);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Only the empty text is set here; its visibility is decided when data arrives.
        setNoUserLikedText();
        mUserLikedDBUtils = FavouriteVideoSqliteUtility.getInstance();
        mLikedVideoRecyclerViewAdapter = new LikedVideoRecyclerViewAdapter(this);
        mVideoListRecycleView.setAdapter(mLikedVideoRecyclerViewAdapter);
        LinearLayoutManager mLinearlayout = new LinearLayoutManager(this);
        mVideoListRecycleView.setLayoutManager(mLinearlayout);
    }

    /**
     * Only reveals the empty message; it does not hide the list or stop the progress indicators.
     */
    public void setNoContent(){
        mNoVideosMsgTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This version of refresh always returns true, so the swipe spinner is shown on each
        // resume alongside the progress view; an override returning false skips it.
        if(refresh()) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Returns whether a load was started. Each call launches a new task, so overlapping calls each
     * deliver a result.
     */
    protected boolean refresh(){
        mProgressIndicator.setVisibility(View.VISIBLE);
        new GetAllUserLikedVideoAsyncTask(this, mUserLikedDBUtils).execute();
        return true;
    }

    protected void setNoUserLikedText(){
        mNoVideosMsgTxt.setText(R.string.favourite_list_empty);
    }

    @Override
    public void onUserLikedDataObtained(ArrayList<FavouriteVideoData> dataList) {
        try{
            mLikedVideoRecyclerViewAdapter.setData(dataList);
            mLikedVideoRecyclerViewAdapter.notifyDataSetChanged();
            // A null or empty list shows the empty message after the adapter is updated; any
            // exception in this method is swallowed and leaves the indicators as they were.
            if(dataList == null || dataList.isEmpty()){
                mNoVideosMsgTxt.setVisibility(View.VISIBLE);
            }else{
                mNoVideosMsgTxt.setVisibility(View.GONE);
            }
            if(mProgressIndicator != null){
                mProgressIndicator.setVisibility(View.GONE);
            }
            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }catch (Exception ignored){

        }
    }

    @Override
    public void onRefresh() {
        // When no load starts no callback will arrive, so the spinner is stopped here.
        if(!refresh()){
            if(mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
