/*
 * Shows details for one video passed in the VIDEO_EXTRA intent extra. onCreate fills in the title,
 * source path and thumbnail from that PhoneVideoFileData, then starts MediaMetaDataTask. The
 * task's background step reads duration, MIME type, title and dimensions with
 * MediaMetadataRetriever, and its post step hides the progress indicator and fills the duration,
 * resolution and size fields. The floating button opens the player for the same video, passing 0
 * and null.
 */
package com.drarenex.videoplayer;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.drarenex.videoplayer.cache.VideoThumbUtility;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoMetaData;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.drarenex.videoplayer.views.IVVideoThumbView;

public class VideoDetailedInfoActivity extends BaseActivity {
    private PhoneVideoFileData mLocalVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detailed_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read once and shared by the click handler, the title, the thumbnail and the background
        // task.
        mLocalVideo = (PhoneVideoFileData) getIntent().getSerializableExtra("VIDEO_EXTRA");
        findViewById(R.id.fab_add_new_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               StartActivityUtility.startPlayerActivity(VideoDetailedInfoActivity.this, mLocalVideo, 0, null);
            }
        });
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(mLocalVideo.getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        IVVideoThumbView videoThumbView = findViewById(R.id.iv_video_preview);
        // The view is given the file path before VideoThumbUtility.getImage, which receives only
        // the view.
        videoThumbView.setUrl(mLocalVideo.getPath());
        VideoThumbUtility.getImage(videoThumbView);

        ((TextView) findViewById(R.id.txt_video_source_path)).setText(mLocalVideo.getPath());

        new MediaMetaDataTask().execute();
        loadNativeAdvancedAd(null);
    }

    class MediaMetaDataTask extends AsyncTask<Void, Void, VideoMetaData> {

        @Override
        protected VideoMetaData doInBackground(Void... params) {
            // Stays null if any step below throws, and onPostExecute treats null as no metadata.
            VideoMetaData videoMetaData = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(mLocalVideo.getPath());
                String duration =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String fileType =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String videoTitle =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                String width =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                String height =
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // A missing duration makes parseLong throw, so the whole result is null even if
                // the other fields were read.
                String videoDuration = Utility.millisToString(Long.parseLong(duration));


                String videoDimension= null;

                // Resolution is reported only when both sides are known, height first: a height of
                // 1080 and a width of 1920 give "1080 X 1920".
                if(width != null && height != null) {
                    videoDimension = height + " X " + width;
                }
                String fileSize = Utility.formatBytes(mLocalVideo.getSize());
                videoMetaData = new VideoMetaData(videoDuration, videoTitle, fileType, videoDimension, fileSize);
            } catch (Exception e) {
            } finally {
                // Release runs on success and failure alike, and its own errors are ignored so the
                // result is still returned.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                }
            }
            return videoMetaData;
        }

        @Override
        protected void onPostExecute(VideoMetaData videoMetaData) {
            // The indicator is hidden even when the metadata is null, which leaves the detail
            // fields as the layout defines them.
            findViewById(R.id.progress_indicator).setVisibility(View.GONE);
            if (videoMetaData != null) {
                TextView videoDurationTxt = findViewById(R.id.txt_video_duration);
                TextView videoDimensionTxt = findViewById(R.id.txt_video_dimension);
                TextView videoFileSizeTxt = findViewById(R.id.txt_video_file_size);

                Utility.setTextWithVisibility(videoDurationTxt, videoMetaData.getVideoDuration());
                // A null dimension passes null rather than the label with no value after it.
                Utility.setTextWithVisibility(videoDimensionTxt, videoMetaData.getVideoDimension() == null
                        ? null : "Resolution: " +videoMetaData.getVideoDimension());
                Utility.setTextWithVisibility(videoFileSizeTxt, "File size: " + videoMetaData.getFileSize());

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
