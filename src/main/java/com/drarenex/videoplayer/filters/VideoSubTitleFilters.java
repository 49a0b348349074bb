/*
 * Accepts visible regular files whose lowercased extension, dot included, appears in
 * Media.SUBTITLE_EXTENSIONS. Hidden files, directories and names without a dot are rejected.
 */
package com.drarenex.videoplayer.filters;

import com.drarenex.videoplayer.media.Media;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class VideoSubTitleFilters implements FileFilter {

    @Override
    public boolean accept(File pathname) {

        if (!pathname.isHidden() && pathname.isFile()) {
            //filter hidden files
            final String name = pathname.getName().toLowerCase(Locale.ENGLISH);
            int pointIndex = name.lastIndexOf(".");
            if(pointIndex != -1){
                // For "Movie.EN.SRT" this gives ".srt", cut from the last dot, so only dotted
                // lowercase set entries can match.
                String subtitleExtension = name.substring(pointIndex);
                return Media.SUBTITLE_EXTENSIONS.contains(subtitleExtension);
            }else{
                return false;
            }
        }
        return false;
    }
}
