/*
 * Hosts the app's settings screen: the activity accepts just the one fragment, and the fragment
 * loads the preference XML and forwards changes of three preferences to Settings so the running
 * app picks them up at once.
 */
package com.drarenex.videoplayer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.drarenex.videoplayer.utils.Settings;

/**
 * Shows VideoPlayerPrefFragment, which StartActivityUtility.showSettings names in its intent.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity builds only fragments this accepts, so any other fragment name passed
        // in the intent is refused.
        return VideoPlayerPrefFragment.class.getName().equals(fragmentName);
    }

    /**
     * The settings utils/Settings reads; a change reaches the running app through its setters.
     */
    public static class VideoPlayerPrefFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Only these three preferences report changes here; any other is stored by the
            // framework with no callback.
            findPreference(Settings.KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS).setOnPreferenceChangeListener(this);
            findPreference(Settings.KEY_RESUME_VIDEO_LAST_PLAYED).setOnPreferenceChangeListener(this);
            findPreference(Settings.KEY_SWITCH_VIDEO_SCREEN_ORIENTATION).setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            // The casts follow the preference kinds: the two switches give a Boolean, the
            // orientation choice gives a String.
            if (Settings.KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS.equals(key)) {
                Settings.setNoMediaFoldersPref((Boolean) newValue);
            } else if (Settings.KEY_RESUME_VIDEO_LAST_PLAYED.equals(key)) {
                Settings.setResumeVideoLastPlayedPref((Boolean) newValue);
            } else if (Settings.KEY_SWITCH_VIDEO_SCREEN_ORIENTATION.equals(key)) {
                Settings.updateScreenRotation((String) newValue);
            }
            // Returning true lets the framework store the new value as well; false would reject
            // the change.
            return true;
        }
    }
}
