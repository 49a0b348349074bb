package com.drarenex.videoplayer.comparator;

import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.Utility;

import java.util.Comparator;

public class VideoCollectionComparator implements Comparator<VideoCollectionData> {


	/**
	 * The sort type is read on every comparison. The date sorts order by modified time
	 * ascending/descending, the length sorts by video count, and SORT_BY_NAME_DESC by folder
	 * name descending. Any
	 * other value orders by name ascending. Case is ignored for names. Any exception makes the
	 * pair compare equal.
	 */
	@Override
	public int compare(VideoCollectionData lhs, VideoCollectionData rhs) {
		try {

			int sortType = Settings.getSortType();
			int result;
			if (sortType == Settings.SORT_BY_DATE) {
				result = Utility.compareLong(lhs.getLastModified(), rhs.getLastModified());
			} else if (sortType == Settings.SORT_BY_DATE_DESC) {
				result = Utility.compareLong(rhs.getLastModified(), lhs.getLastModified());
			} else if (sortType == Settings.SORT_BY_LEN) {
				result = Utility.compareInt(lhs.getNoOfVideos(), rhs.getNoOfVideos());
			} else if (sortType == Settings.SORT_BY_LEN_DESC) {
				result = Utility.compareInt(rhs.getNoOfVideos(), lhs.getNoOfVideos());
			} else if (sortType == Settings.SORT_BY_NAME_DESC) {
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
