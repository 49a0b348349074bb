/*
 * Lists the phone's video folders in a swipe-to-refresh RecyclerView and handles the main menu. On
 * create it sets up the views, then loads data only if PermissionUtility reports the permission is
 * held, requesting it otherwise; the permission callback re-enters that path or finishes on
 * refusal. Loading shows cached folder data at once when there is some and starts a
 * PhoneVideoMineThread. That thread is handed this activity, whose setDirectoryData override
 * updates the list, and only one scan runs at a time. Sort choices are saved in Settings, the menu
 * is rebuilt and the data reloaded, while results from the folder screen patch the adapter in
 * place.
 */
package com.drarenex.videoplayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.MobileAds;
import com.drarenex.videoplayer.adapters.VideoCollectionAdapter;
import com.drarenex.videoplayer.config.entity.AppConfig;
import com.drarenex.videoplayer.config.listener.IConfigDownloadListener;
import com.drarenex.videoplayer.listeners.IVideoDirectoryListener;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.threads.PhoneVideoMineThread;
import com.drarenex.videoplayer.utils.MediaUtility;
import com.drarenex.videoplayer.utils.PermissionUtility;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;

import java.util.ArrayList;

/**
 * An activity showing the list of video folders found on the phone.
 */
public class MainVideoListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, IConfigDownloadListener, IVideoDirectoryListener {


    private VideoCollectionAdapter mVideoCollectionAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mProgressView;
    private TextView mNoVideosMsgTxt;

    /**
     * Kept so that setVideoDirectoryData can check isAlive and refuse to start a second scan while
     * one is running.
     */
    private PhoneVideoMineThread mPhoneVideoMineThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video_list);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mProgressView = findViewById(R.id.progress_indicator);
        mNoVideosMsgTxt = findViewById(R.id.txt_no_videos_found_msg);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_video_collection_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, layoutManager.getOrientation()));
        mVideoCollectionAdapter = new VideoCollectionAdapter(this);
        recyclerView.setAdapter(mVideoCollectionAdapter);
        mNoVideosMsgTxt.setText(R.string.no_video_found_in_your_phone);
        setDataFromPhone();

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Completion arrives through onConfigDownloadComplete, which posts its work with
        // runOnUiThread so it can be invoked from any thread.
        AppConfig.downloadPlayerConfig(this);
        loadAdMobBannerAds();
    }



    private void setDataFromPhone() {

        // Without the permission the request is made, and loading resumes from
        // onRequestPermissionsResult when request code 11 comes back granted.
        if (PermissionUtility.hasPermission(this)) {
                refreshData(false);
        } else {
            PermissionUtility.requestPermission(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked, and any other request code is ignored.
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: load the videos.
                    setDataFromPhone();
                } else {
                    // Permission denied: the app cannot work without it.
                    Toast.makeText(this, R.string.permission_required_for_functioning_of_app, Toast.LENGTH_LONG).show();
                    finish();
                }

            }

        }
    }



    public void onListFragmentInteraction(VideoCollectionData item) {
        StartActivityUtility.launchFolderVideodActivity(this, item);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StartActivityUtility.FILE_CODE
                && resultCode == RESULT_OK) {
            Uri path = data.getData();
            String pathValue = null;
            if (path != null) {
                pathValue = path.getPath();
            }

            if (pathValue != null) {
                if (pathValue.contains("file://")) {
                    pathValue = pathValue.replace("file://", "");
                }
            }


        } else if (data != null && (resultCode == RESULT_OK) && requestCode == StartActivityUtility.REQUEST_CODE_FOLDER_VIDEO_ACTIVITY) {
                // Result from the folder screen. The adapter is updated only when
                // the folder extra is present and at least one change list is non-empty. A failing
                // cast is swallowed and the list stays as it was.
                try {
                    ArrayList<PhoneVideoFileData> deletedVideosData = null;
                    ArrayList<PhoneVideoFileData> updatedVideosData = null;
                    if (data.hasExtra("FOLDER_DELETED_VIDEOS_EXTRA")) {
                        deletedVideosData = (ArrayList<PhoneVideoFileData>) data.getSerializableExtra("FOLDER_DELETED_VIDEOS_EXTRA");
                    }
                    if (data.hasExtra("FOLDER_UPDATED_VIDEOS_EXTRA")) {
                        updatedVideosData = (ArrayList<PhoneVideoFileData>) data.getSerializableExtra("FOLDER_UPDATED_VIDEOS_EXTRA");
                    }
                    // The folder extra is read whatever else is present; when it is missing the
                    // value is null and the adapter is left unchanged.
                    VideoCollectionData videoCollectionData = (VideoCollectionData) data.getSerializableExtra("mediaitems");

                    if (videoCollectionData != null) {
                        if ((deletedVideosData != null && !deletedVideosData.isEmpty())
                                || (updatedVideosData != null && !updatedVideosData.isEmpty())) {
                            updateVideoDirectoryInfo(videoCollectionData, deletedVideosData, updatedVideosData);
                        }
                    }
                } catch (Exception e) { }
        } else if (requestCode == StartActivityUtility.LAUNCH_LOGIN_ACTIVITY) {
            // The login screen's result rebuilds the options menu whatever the result code.
            invalidateOptionsMenu();
        } else if (requestCode == StartActivityUtility.REQEST_LOCK_SCREEN) {
            // Any result other than OK from the lock screen closes the activity.
            if(resultCode != RESULT_OK) {
                Toast.makeText(this, "Please enter the proper password to view this app.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onConfigDownloadComplete() {
        // runOnUiThread runs the in-house ad and the update check on the UI thread whichever
        // thread calls back; an exception while posting is swallowed.
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    addInHouseAd();
                    handleAppUpdate();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation_main, menu);
        // Read on every menu build, so calling invalidateOptionsMenu after a sort change refreshes
        // the entries on offer.
        int selectedSortBy = Settings.getSortType();
        SubMenu arrangeByMenu =  menu.addSubMenu(0, R.id.action_arrange_by, 99, R.string.sort_by);

        // Each entry offers the opposite order of the currently selected sort
        if(selectedSortBy == Settings.SORT_BY_NAME_DESC || selectedSortBy == Settings.SORT_BY_LEN_DESC
                || selectedSortBy == Settings.SORT_BY_DATE_DESC) {
            arrangeByMenu.add(0, R.id.action_arrange_name, 0, R.string.name);
            arrangeByMenu.add(0, R.id.action_arrange_len, 0, R.string.length);
            arrangeByMenu.add(0, R.id.action_arrange_date, 0, R.string.date);
        } else if (selectedSortBy == Settings.SORT_BY_LEN) {
            // With SORT_BY_LEN stored, the submenu shows name, length desc and date, so choosing
            // length again reverses the order while the other keys switch to ascending.
            arrangeByMenu.add(0, R.id.action_arrange_name, 0, R.string.name);
            arrangeByMenu.add(0, R.id.action_arrange_len_desc, 0, R.string.length_desc);
            arrangeByMenu.add(0, R.id.action_arrange_date, 0, R.string.date);
        } else if (selectedSortBy == Settings.SORT_BY_DATE) {
            arrangeByMenu.add(0, R.id.action_arrange_name, 0, R.string.name);
            arrangeByMenu.add(0, R.id.action_arrange_len, 0, R.string.length);
            arrangeByMenu.add(0, R.id.action_arrange_date_desc, 0, R.string.date_desc);
        } else {
            // Also reached for SORT_BY_NAME and for any unrecognised stored code, so name desc is offered
            // then.
            arrangeByMenu.add(0, R.id.action_arrange_name_desc, 0, R.string.name_desc);
            arrangeByMenu.add(0, R.id.action_arrange_len, 0, R.string.length);
            arrangeByMenu.add(0, R.id.action_arrange_date, 0, R.string.date);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Only the settings branch returns true directly; every other branch, and any unmatched
        // id, falls through to the superclass result.
        if (id == R.id.action_settings) {
            StartActivityUtility.showSettings(this);
            return true;

             } else if (id == R.id.action_online_video) {
                showOnlineVideoDialog();
        }else if (id == R.id.action_give_rating) {
            Utility.launchGooglePlayStore(this);
        } else if (id == R.id.action_favourite) {
            StartActivityUtility.showFavorite(this);
        } else if (id == R.id.action_arrange_name) {
            // Each sort branch takes the same three steps: save the key, rebuild the menu, then
            // reload through sortListData.
            Settings.setSortBy(Settings.SORT_BY_NAME);
            invalidateOptionsMenu();
            sortListData();
        } else if (id == R.id.action_arrange_name_desc) {
            Settings.setSortBy(Settings.SORT_BY_NAME_DESC);
            invalidateOptionsMenu();
            sortListData();
        } else if (id == R.id.action_arrange_len) {
            Settings.setSortBy(Settings.SORT_BY_LEN);
            invalidateOptionsMenu();
            sortListData();
        } else if (id == R.id.action_arrange_len_desc) {
            Settings.setSortBy(Settings.SORT_BY_LEN_DESC);
            invalidateOptionsMenu();
            sortListData();
        } else if (id == R.id.action_arrange_date) {
            Settings.setSortBy(Settings.SORT_BY_DATE);
            invalidateOptionsMenu();
            sortListData();
        } else if (id == R.id.action_arrange_date_desc) {
            Settings.setSortBy(Settings.SORT_BY_DATE_DESC);
            invalidateOptionsMenu();
            sortListData();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOnlineVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_layout_online_url_video_edittext, null);
        builder.setView(dialogView);

        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.play_online_video);

        // The URL is read from the field when Play is pressed, so the text typed by then is passed
        // to launchPlayer unchanged.
        builder.setPositiveButton(R.string.play, (dialog, which) ->
                StartActivityUtility.launchPlayer(MainVideoListActivity.this, ((EditText) dialogView.findViewById(R.id.online_video_url)).getText().toString(), null, false, -1));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void sortListData() {
        // Sorting reuses the full load path, including the permission check; if a scan is already
        // running, setVideoDirectoryData starts nothing and the request has no further effect.
        setDataFromPhone();
    }



    private void refreshData(boolean isRefresh) {
        // The spinner turns on only when a new scan actually started, even on the first load where
        // isRefresh is false; it stays on until a non-cached result reaches setDirectoryData.
        if(setVideoDirectoryData(isRefresh)) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }


    private boolean setVideoDirectoryData(boolean isRefresh) {
        ArrayList<VideoCollectionData> videoCollectionDataList;
        boolean isCachedDataAvailable = false;
        // A scan starts only when none exists or the last one has ended; the false return tells
        // callers that nothing new was started.
        if(mPhoneVideoMineThread == null || !mPhoneVideoMineThread.isAlive()) {
            videoCollectionDataList = MediaUtility.getCachedVideoDirectoryData();
            if(videoCollectionDataList != null && !videoCollectionDataList.isEmpty()) {
                // Cached folders are shown at once and flagged as cached, so setDirectoryData
                // hides the progress view but leaves the refresh spinner running for the scan's
                // result.
                setDirectoryData(videoCollectionDataList, true);
                isCachedDataAvailable = true;
            }
            showProgress(isCachedDataAvailable);
            // The thread is told whether cached data was already shown and is given this activity
            // as its directory listener.
            mPhoneVideoMineThread = new PhoneVideoMineThread(isRefresh, this, isCachedDataAvailable);
            mPhoneVideoMineThread.start();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setDirectoryData(final ArrayList<VideoCollectionData> allVideoCollectionDataList, final boolean isCached) {
        // The update is posted to the UI thread because this override can be called from the
        // scanning thread, and the adapter is updated before any visibility changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoCollectionAdapter.setMediaFolderData(allVideoCollectionDataList);
                mVideoCollectionAdapter.notifyDataSetChanged();
                try {
                    // Progress hides when the list has entries, or when an empty result is the
                    // final one rather than cached; an empty cached result leaves it showing.
                    if (mProgressView != null && (allVideoCollectionDataList != null && allVideoCollectionDataList.size() > 0)) {
                        mProgressView.setVisibility(View.GONE);
                    } else if (mProgressView != null && !isCached) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    // A null list counts as empty and shows the no-videos message.
                    if (allVideoCollectionDataList == null || allVideoCollectionDataList.size() == 0) {
                        if(mNoVideosMsgTxt != null) {
                           mNoVideosMsgTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(mNoVideosMsgTxt != null) {
                            mNoVideosMsgTxt.setVisibility(View.GONE);
                        }
                    }

                    // Only a final, non-cached result stops the spinner, so a cached result never
                    // ends the refresh early.
                    if (mSwipeRefreshLayout != null && !isCached){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {  }
            }
        });
    }

    @Override
    public void onRefresh() {
        // If a scan is already running nothing new starts, so the spinner from the pull gesture is
        // cleared at once.
        if(!setVideoDirectoryData(true)) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void updateVideoDirectoryInfo(VideoCollectionData mediaFolder, ArrayList<PhoneVideoFileData> deleteVideoList, ArrayList<PhoneVideoFileData> updateVideoList) {
        // Patches the given folder in the adapter with the deleted and updated lists instead of
        // rescanning the phone.
        if(mVideoCollectionAdapter != null) {
            mVideoCollectionAdapter.updateMediaFolder(mediaFolder, deleteVideoList, updateVideoList);
        }
    }

    private void showProgress(boolean isCachedDataAvailable) {
    }
}
