/*
 * Builds a share intent for the URIs in the background and starts the chooser on the UI thread
 * once it is ready.
 */
package com.drarenex.videoplayer.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.drarenex.videoplayer.R;

import java.util.ArrayList;

/**
 * Offers the URIs to other apps through a share chooser, with read permission granted on them.
 */
public class ShareAsyncTask extends AsyncTask<String, Void, Intent> {

    private final Activity mActivity;
    private final ArrayList<Uri> mUriList;

    public ShareAsyncTask(Activity activity, ArrayList<Uri> uriList) {
        mActivity = activity;
        mUriList = uriList;
    }

    @Override
    protected Intent doInBackground(String... mimeType) {
        Intent shareIntent;
        // Exactly one URI goes as a single ACTION_SEND stream; any other count, even zero, goes as
        // ACTION_SEND_MULTIPLE with the list.
        if (mUriList.size() == 1) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUriList.get(0));
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
        }
        // The type is the first argument given to execute, so the caller must pass a MIME type.
        shareIntent.setType(mimeType[0]);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(shareIntent, mActivity.getString(R.string.share_video));
    }

    @Override
    protected void onPostExecute(Intent chooserIntent) {
        // The chooser is not started if the activity is finishing by the time the intent is ready.
        if (!mActivity.isFinishing()) {
            mActivity.startActivity(chooserIntent);
        }
    }
}
