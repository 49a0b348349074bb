package com.drarenex.videoplayer.comparator;

import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.Utility;

import java.util.Comparator;

public class VideoCollectionComparator implements Comparator<VideoCollectionData> {


	/**
	 * The sort type is read on every comparison. 1014/1015 order by modified time
	 * ascending/descending, 1012/1013 by video count, and 1011 by folder name descending. Any
	 * other value orders by name ascending. Case is ignored for names. Any exception makes the
	 * pair compare equal.
	 */
	@Override
	public int compare(VideoCollectionData lhs, VideoCollectionData rhs) {
		try {

			int sortType = Settings.getSortType();
			int result;
			if (sortType == 1014) {
				result = Utility.compareLong(lhs.getLastModified(), rhs.getLastModified());
			} else if (sortType == 1015) {
				result = Utility.compareLong(rhs.getLastModified(), lhs.getLastModified());
			} else if (sortType == 1012) {
				result = Utility.compareInt(lhs.getNoOfVideos(), rhs.getNoOfVideos());
			} else if (sortType == 1013) {
				result = Utility.compareInt(rhs.getNoOfVideos(), lhs.getNoOfVideos());
			} else if (sortType == 1011) {
				result = rhs.getVideoFolderName().compareToIgnoreCase(lhs.getVideoFolderName());
			} else {
				result = lhs.getVideoFolderName().compareToIgnoreCase(rhs.getVideoFolderName());
			}
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
}
