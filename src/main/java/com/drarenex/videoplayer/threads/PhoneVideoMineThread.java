/*
 * Scans the device for videos on its own thread and reports them to whichever listener its
 * constructor set, either grouped into folders or as a flat file list. run passes the thread
 * itself to MediaUtility, so onVideoObtained runs on this thread after every file found and pushes
 * throttled interim lists flagged true. The finished scan follows, flagged false.
 */
package com.drarenex.videoplayer.threads;

import com.drarenex.videoplayer.VideoPlayerApplication;
import com.drarenex.videoplayer.comparator.VideoFileComparator;
import com.drarenex.videoplayer.listeners.IPartialVideoList;
import com.drarenex.videoplayer.listeners.IVideoDirectoryListener;
import com.drarenex.videoplayer.listeners.IVideosInPhoneListener;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.MediaUtility;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneVideoMineThread extends Thread implements IPartialVideoList {

	/**
	 * Time of the last interim push; starting at 0 lets the first callback pass the 500 ms check.
	 */
	long prevTime = 0;

	private IVideosInPhoneListener mIVideosInPhoneListener;
	private IVideoDirectoryListener mIVideoDirectoryListener;
	private boolean mIsCachePresent;
	private boolean mIsHiddenVideo;
	
	public PhoneVideoMineThread(IVideosInPhoneListener iVideosInPhoneListener,
			boolean isCachePresent) {
		mIVideosInPhoneListener = iVideosInPhoneListener;
		mIsCachePresent = isCachePresent;
	}

	public PhoneVideoMineThread(boolean isHiddenVideo, IVideoDirectoryListener iVideoDirectoryListener,
			boolean isCachePresent) {
		mIVideoDirectoryListener = iVideoDirectoryListener;
		mIsCachePresent = isCachePresent;
		mIsHiddenVideo = isHiddenVideo;
	}
	
	public void run() {
		if (mIVideoDirectoryListener != null) {
			ArrayList<VideoCollectionData> videoList = MediaUtility.getMediaFolders(VideoPlayerApplication.getContext(), this);
			mIVideoDirectoryListener.setDirectoryData(videoList, false);
		}
		if (mIVideosInPhoneListener != null) {
			ArrayList<PhoneVideoFileData> phoneVideoFileData = MediaUtility
					.getVideoFiles(VideoPlayerApplication.getContext(), this);
			mIVideosInPhoneListener.onPhoneVideoList(phoneVideoFileData, false);
		}

	}

	@Override
	public boolean onVideoObtained(ArrayList<PhoneVideoFileData> videoList) {
		long currentTimeMillis = System.currentTimeMillis();
		// Returning false makes MediaUtility stop scanning and return what it has found so far.
		if (mIVideoDirectoryListener == null && mIVideosInPhoneListener == null) {
			return false;
		}
		// Push partial results at most every 500 ms while no cache is shown
		if (!mIsCachePresent
				&& (prevTime + 500) < currentTimeMillis) {
			// Example: callbacks at 1000, 1300 and 1600 ms push at 1000 and 1600 only, because
			// 1000 + 500 is not below 1300.
			prevTime = currentTimeMillis;
			if (videoList != null) {
				// Sorts in place the very list the scanner keeps appending to.
				Collections.sort(videoList, new VideoFileComparator());

				if (mIVideosInPhoneListener != null) {
					mIVideosInPhoneListener.onPhoneVideoList(videoList, true);
				}
				if (mIVideoDirectoryListener != null) {
					mIVideoDirectoryListener
							.setDirectoryData(MediaUtility.getVideoFolders(videoList), true);
				}
			}
		}
		return true;
	}

}
