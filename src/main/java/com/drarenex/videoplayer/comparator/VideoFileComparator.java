package com.drarenex.videoplayer.comparator;

import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.Utility;

import java.util.Comparator;

public class VideoFileComparator implements Comparator<PhoneVideoFileData> {


	/**
	 * Files are grouped by parent folder first, and the chosen sort applies only within one
	 * folder. The length sorts order by size here.
	 */
	@Override
	public int compare(PhoneVideoFileData lhs, PhoneVideoFileData rhs) {
		try {
			// The equality test and the ordering between different parents both ignore case.
			if (!lhs.getParent().equalsIgnoreCase(rhs.getParent())) {
				return lhs.getParent().compareToIgnoreCase(rhs.getParent());
			}

			int sortType = Settings.getSortType();
			int result;
			if (sortType == Settings.SORT_BY_DATE) {
				result = Utility.compareLong(lhs.getLastModified(), rhs.getLastModified());
			} else if (sortType == Settings.SORT_BY_DATE_DESC) {
				result = Utility.compareLong(rhs.getLastModified(), lhs.getLastModified());
			} else if (sortType == Settings.SORT_BY_LEN) {
				result = Utility.compareLong(lhs.getSize(), rhs.getSize());
			} else if (sortType == Settings.SORT_BY_LEN_DESC) {
				result = Utility.compareLong(rhs.getSize(), lhs.getSize());
			} else if (sortType == Settings.SORT_BY_NAME_DESC) {
				result = rhs.getName().compareTo(lhs.getName());
			} else {
				result = lhs.getName().compareTo(rhs.getName());
			}
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
}
