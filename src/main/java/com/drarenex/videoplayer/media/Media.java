package com.drarenex.videoplayer.media;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * File types the scan lists, and storage folders that hold no user videos.
 */
public class Media {

	/**
	 * Lower-case extensions, dot included, as MediaItemFilter compares them.
	 */
	public static final HashSet<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			".3gp", ".avi", ".flv", ".m4v", ".mkv", ".mov", ".mp4", ".mpeg", ".mpg", ".ts",
			".webm", ".wmv"));

	public static final HashSet<String> SUBTITLE_EXTENSIONS = new HashSet<String>(Arrays.asList(
			".srt", ".ssa", ".ass", ".vtt", ".ttml"));

	/**
	 * Lower-case full paths of the storage folders whose files are never videos of the user.
	 */
	public static final HashSet<String> FOLDER_BLACKLIST = new HashSet<String>();

	static {
		String root = Environment.getExternalStorageDirectory().getPath();
		for (String folder : new String[] {"/alarms", "/notifications", "/ringtones",
				"/android/data", "/android/obb"}) {
			FOLDER_BLACKLIST.add((root + folder).toLowerCase(Locale.ENGLISH));
		}
	}

	/**
	 * The file name without its extension: "Movie.en.srt" gives "Movie.en".
	 */
	public static String getFileName(File file) {
		String name = file.getName();
		int pointIndex = name.lastIndexOf(".");
		return pointIndex > 0 ? name.substring(0, pointIndex) : name;
	}
}
