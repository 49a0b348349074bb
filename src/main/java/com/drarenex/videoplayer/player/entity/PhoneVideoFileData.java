/*
 * Holds one video found on the phone: its name, path, folder, subtitle path, size and time, plus a
 * duration filled in later. Equality and hashing follow the path it was first listed under, so a
 * renamed entry still matches the one in a list.
 */
package com.drarenex.videoplayer.player.entity;

import com.drarenex.videoplayer.utils.MediaUtility;

import java.io.Serializable;

/**
 * One video file found on the phone. It travels in Intents, so it is Serializable.
 */
public class PhoneVideoFileData implements Serializable {

    private String mName;
    private String mPath;
    private final String mParent;
    private final String mSubTitlePath;
    private final long mSize;
    private final long mLastModified;
    /**
     * Zero until setDuration is called, in which case getVideoTimeString gives null.
     */
    private long mDuration;
    private String mOldName;
    private String mOldPath;

    public PhoneVideoFileData(String name, String path, String parent, String subTitlePath, long size, long lastModified) {
        mName = name;
        mPath = path;
        mParent = parent;
        mSubTitlePath = subTitlePath;
        mSize = size;
        mLastModified = lastModified;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getParent() {
        return mParent;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

    public long getSize() {
        return mSize;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getVideoTimeString() {
        return mDuration > 0 ? MediaUtility.millisToString(mDuration) : null;
    }

    public void setOldName(String oldName) {
        mOldName = oldName;
    }

    public void setOldPath(String oldPath) {
        // Only the first old path is kept: after renames /a/x.mp4 to /a/y.mp4 to /a/z.mp4,
        // mOldPath stays /a/x.mp4.
        if (mOldPath == null) {
            mOldPath = oldPath;
        }
    }

    /**
     * A renamed copy keeps the path it had before its first rename in mOldPath, so it still matches
     * the entry that was listed under that path.
     */
    private String getKeyPath() {
        return mOldPath != null ? mOldPath : mPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhoneVideoFileData)) {
            return false;
        }
        // Two distinct entries with no key path are never equal.
        String keyPath = getKeyPath();
        return keyPath != null && keyPath.equals(((PhoneVideoFileData) obj).getKeyPath());
    }

    @Override
    public int hashCode() {
        String keyPath = getKeyPath();
        // Uses the same key path as equals, so entries equal by path hash alike in sets and maps.
        return keyPath != null ? keyPath.hashCode() : 0;
    }
}
