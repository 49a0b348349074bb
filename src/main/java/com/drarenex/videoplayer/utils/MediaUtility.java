/*
 * Walks the media directories breadth-first for video files and builds a PhoneVideoFileData for
 * each, with its subtitle path and duration. It can also group the result into per-folder
 * VideoCollectionData entries. getVideoFiles and getMediaFolders store their latest results in
 * static fields, and the folder list is readable through getCachedVideoDirectoryData. An
 * IPartialVideoList passed in is called after every file found and can end the walk early.
 * millisToString formats durations separately.
 */
package com.drarenex.videoplayer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drarenex.videoplayer.comparator.VideoCollectionComparator;
import com.drarenex.videoplayer.comparator.VideoFileComparator;
import com.drarenex.videoplayer.filters.VideoSubTitleFilters;
import com.drarenex.videoplayer.listeners.IPartialVideoList;
import com.drarenex.videoplayer.media.Media;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Scans the device's media directories for video files and groups them by
 * folder.
 */
public class MediaUtility {

	/**
	 * Latest scan results; each getVideoFiles or getMediaFolders call replaces them.
	 */
	private static ArrayList<PhoneVideoFileData> smVideoList;
	private static ArrayList<VideoCollectionData> smVideoCollectionDataList;

	/**
	 * @return the cached video directory list
	 */
	public static ArrayList<VideoCollectionData> getCachedVideoDirectoryData() {
		return smVideoCollectionDataList;
	}

	
	/**
	 * Groups files by the last segment of their parent path, sends files with an empty parent to
	 * "Video Files", then sorts the groups; a null list yields null, and an empty one yields an
	 * empty list.
	 */
	private static ArrayList<VideoCollectionData> fromVideoListToDirectory(
			ArrayList<PhoneVideoFileData> videoList) {
		ArrayList<VideoCollectionData> videoCollectionList = new ArrayList<VideoCollectionData>();
		if (videoList != null) {			
			for (int i = 0; i < videoList.size(); i++) {
				PhoneVideoFileData phoneVideoFileData = videoList.get(i);
				String parentName = phoneVideoFileData.getParent();
				if (TextUtils.isEmpty(parentName)) {
					addFileToFolder(videoCollectionList, "Video Files", phoneVideoFileData); //$NON-NLS-1$
				} else {
					addFileToFolder(videoCollectionList,
							getFileName(parentName), phoneVideoFileData);
				}
			}
			Collections.sort(videoCollectionList, new VideoCollectionComparator());
			return videoCollectionList;
		}
		return null;
	}
	
	private static void addFileToFolder(
			ArrayList<VideoCollectionData> videoCollectionList,
			String parentName, PhoneVideoFileData phoneVideoFileData) {
		long lastModifiedDate = getLastModifiedDate(phoneVideoFileData.getParent());
		// Matching an existing group relies on VideoCollectionData equality against a probe built
		// from the name and the parent's modification time.
		int indexOf = videoCollectionList.indexOf(new VideoCollectionData(parentName, null, lastModifiedDate));
		if (indexOf > -1) {
			VideoCollectionData videoCollectionData = videoCollectionList.get(indexOf);
			if (videoCollectionData != null && videoCollectionData.getVideoList() != null ) {
				ArrayList<PhoneVideoFileData> localVideoList = videoCollectionData
						.getVideoList();
				localVideoList.add(phoneVideoFileData);
				// The group's count is refreshed after each added file.
				videoCollectionData.setNoOfVideos();
			} else {
				ArrayList<PhoneVideoFileData> videoFileList = new ArrayList<PhoneVideoFileData>();
				videoFileList.add(phoneVideoFileData);
				videoCollectionList.add(new VideoCollectionData(parentName,
						videoFileList, lastModifiedDate));
			}
		} else {
			ArrayList<PhoneVideoFileData> videoFileList = new ArrayList<PhoneVideoFileData>();
			videoFileList.add(phoneVideoFileData);
			videoCollectionList.add(new VideoCollectionData(parentName,
					videoFileList, lastModifiedDate));
		}
	}

	/**
	 * Examples: "/storage/Movies" gives "Movies"; "/Movies" has its slash at index 0 and so, like
	 * a path without a slash, gives "Video Files"; a trailing slash gives an empty name.
	 */
	private static String getFileName(String parentName) {
		try {
			int lastIndexOf = parentName.lastIndexOf("/");
			if (lastIndexOf > 0) {
				return parentName.substring(lastIndexOf+1, parentName.length());
			} else {
				return "Video Files"; //$NON-NLS-1$
			}
		} catch (Exception e ) {
		}
		return "Video Files"; //$NON-NLS-1$

	}

	/**
	 * Accepts visible directories whose lowercased path is not blacklisted, and files whose
	 * lowercased extension, dot included, is a known video extension, so "Clip.MP4" matches
	 * through ".mp4". A blacklisted directory falls through to the extension test.
	 */
	private static class MediaItemFilter implements FileFilter {
		@Override
		public boolean accept(File f) {
			if (f.isHidden())
				return false;
			if (f.isDirectory()) {
				String pathLowerCase = f.getPath().toLowerCase(Locale.ENGLISH);
				if (!Media.FOLDER_BLACKLIST.contains(pathLowerCase))
					return true;
			}
			String name = f.getName().toLowerCase(Locale.ENGLISH);
			int lastIndexOf = name.lastIndexOf(".");
			if (lastIndexOf != -1) {
				String substring = name.substring(lastIndexOf);
				return Media.VIDEO_EXTENSIONS.contains(substring);
			}

			return false;
		}
	}

	/**
	 * A lone subtitle file in the same folder is returned whatever its name. Otherwise the first
	 * in listing order whose name equals or contains the video's name, ignoring case, wins. Any
	 * exception gives null.
	 */
	private static File getSubtitle(File file,
			VideoSubTitleFilters subtitleFilters) {
		try {
			File parentFile = file.getParentFile();
			if (parentFile != null && parentFile.isDirectory()) {
				File[] listFiles = parentFile.listFiles(subtitleFilters);
				if (listFiles != null) {
					if (listFiles.length == 1) {
						return listFiles[0];
					}
					for (int i = 0; i < listFiles.length; i++) {
						File subFile = listFiles[i];
						String subName = Media.getFileName(subFile);
						String fileName = Media.getFileName(file);
						if (subName != null && fileName != null) {
							if (subName.equalsIgnoreCase(fileName)) {
								return subFile;
							} else if (subName.toLowerCase().contains(
									fileName.toLowerCase())) {
								return subFile;
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	
	
	/**
	 * File.lastModified yields 0 for a missing file, and an exception, such as from a null path,
	 * also gives 0.
	 */
	private static long getLastModifiedDate(String path) {
		try {
			File file = new File(path);
			return file.lastModified();
		} catch (Exception e) {
			return 0;
		}
	}


	/**
	 * Runs a full scan, then groups and caches it; if the listener stops the scan early, only the
	 * partial list is grouped.
	 */
	public static ArrayList<VideoCollectionData> getMediaFolders(Context context,
			IPartialVideoList iPartialVideoList) {
		ArrayList<PhoneVideoFileData> phoneVideoFileDatas = getVideoFiles(context, iPartialVideoList);
		if (phoneVideoFileDatas != null) {
			ArrayList<VideoCollectionData> fromVideoListToDirectory = fromVideoListToDirectory(phoneVideoFileDatas);
			smVideoCollectionDataList = fromVideoListToDirectory;
			return fromVideoListToDirectory;
		}
		return null;
	}

	/**
	 * Returns a list of every video file in the media directories
	 */
	public static ArrayList<PhoneVideoFileData> getVideoFiles(Context context,
			IPartialVideoList iPartialVideoList) {
		ArrayList<PhoneVideoFileData> allVideoFiles = getAllVideoFiles(context,
				iPartialVideoList);
		smVideoList = allVideoFiles;
		return allVideoFiles;
	}

	private static ArrayList<PhoneVideoFileData> getAllVideoFiles(
			Context context, IPartialVideoList videoDataListener) {
		Stack<File> stack = new Stack<File>();
		HashSet<String> visitedPaths = new HashSet<String>();
		List<File> result = new ArrayList<File>();
		for (String file : Utility.getMediaDirectories(context)) {
			File mediaDirectory = new File(file);
			if (mediaDirectory.exists()) {
				result.add(mediaDirectory);
			}
		}
		stack.addAll(result);
		MediaItemFilter mediaItemFilter = new MediaItemFilter();
		VideoSubTitleFilters videoSubTitleFilters = new VideoSubTitleFilters();
		ArrayList<PhoneVideoFileData> videoList = new ArrayList<PhoneVideoFileData>();
		while (!stack.isEmpty()) {
			// Roots leave from the front while subdirectories are pushed on the end, so the stack
			// serves as a queue and folders are visited level by level.
			File dir = stack.firstElement();
			stack.remove(0);
			String abspath = dir.getAbsolutePath();

			// Kernel and device pseudo filesystems are never walked.
			if (abspath.startsWith("/proc/") || abspath.startsWith("/sys/")
					|| abspath.startsWith("/dev/")) {
				continue;
			}
			String path;
			try {
				// The canonical path is the dedup key; if it cannot be resolved, the absolute path
				// is used.
				path = dir.getCanonicalPath();
			} catch (IOException e) {
				path = abspath;
			}

			// Skip directories already visited (e.g. through symlinks)
			if (visitedPaths.contains(path))
				continue;
			visitedPaths.add(path);

			// A folder holding .nomedia is skipped, files and subfolders alike, unless the
			// settings include such folders.
			if (new File(path + "/.nomedia").exists()
					&& !Settings.isIncludeNoMedia()) {
				continue;
			}
			File[] files;
			try {
				files = dir.listFiles(mediaItemFilter);
				// listFiles gives null when the directory can't be read.
				if (files == null)
					continue;

				for (File file : files) {
					if (file.isFile()) {
						File subtitle = getSubtitle(file, videoSubTitleFilters);
						String subtitlePath = null;
						if (subtitle != null) {
							subtitlePath = subtitle.getPath();
						} else {
							subtitlePath = null;
						}
						PhoneVideoFileData mediaItem = new PhoneVideoFileData(
								file.getName(), file.getPath(),
								file.getParent(), subtitlePath, file.length(),
								file.lastModified());
						Utility.getVideoDuration(
								context, mediaItem.getPath(), mediaItem);
						videoList.add(mediaItem);
						// A listener returning false ends the walk, and the list comes back
						// partial and unsorted.
						if (videoDataListener != null
								&& !videoDataListener.onVideoObtained(videoList)) {
							return videoList;
						}
					} else if (file.isDirectory()) {
						stack.push(file);
					}
				}
			} catch (Exception e) {
			}
		}
		Collections.sort(videoList, new VideoFileComparator());
		return videoList;
	}
	/**
	 * Unlike getMediaFolders, this groups a given list without touching the cache; null gives
	 * null.
	 */
	public static ArrayList<VideoCollectionData> getVideoFolders(
			ArrayList<PhoneVideoFileData> videoList) {
		if (videoList != null) {
			return fromVideoListToDirectory(videoList);
		}
		return null;
	}

	/**
	 * Convert a time in milliseconds to a time string
	 * 
	 * @param millis
	 */
	public static String millisToString(long millis) {
		return millisToString(millis, false);
	}

	/**
	 * Convert a time in milliseconds to a time string
	 * 
	 * @param millis
	 * @param text
	 *            include hours / minutes / seconds text? i.e 1h50min, 2min, or
	 *            20s
	 */
	private static String millisToString(long millis, boolean text) {
		boolean negative = millis < 0;
		millis = Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		// The US locale keeps the digits ASCII whatever the device locale.
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		if (text) {
			if (millis > 0) {
				time = (negative ? "-" : "") + hours + "h"
						+ format.format(min) + "min";
			} else if (min > 0) {
				time = (negative ? "-" : "") + min + "min";
			} else {
				time = (negative ? "-" : "") + sec + "s";
			}
		} else {
			if (millis > 0) {
				time = (negative ? "-" : "") + hours + ":"
						+ format.format(min) + ":" + format.format(sec);
			} else {
				time = (negative ? "-" : "") + min + ":" + format.format(sec);
			}
		}
		return time;
	}

}
