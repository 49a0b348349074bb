/*
 * Checks the settings screen and the Rate menu item of the main video list by the routes a user
 * takes: menu clicks on MainVideoListActivity yield intents, which are then started as real
 * activities. Preference changes are applied by calling each preference's change listener
 * directly. Their effect is read back from the static Settings class or from a fresh media folder
 * scan. Settings are cleared and storage permissions granted before each test, and only then is
 * the main activity built.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.MediaUtility;
import com.drarenex.videoplayer.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The settings screen from the main menu, and Rate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRateTest {

    private MainVideoListActivity mMain;

    @Before
    public void setUp() {
        Settings.clear();
        // Granted before the main activity is built, so storage reads by it and by the scans below
        // are permitted.
        TestSupport.grantStorage();
        mMain = Robolectric.buildActivity(MainVideoListActivity.class).setup().get();
    }

    /** Opens settings through the main menu's action_settings and returns its fragment. */
    private PreferenceFragment openSettings() {
        // The click only records a started intent on the shadow; that intent is then built into a
        // real SettingsActivity.
        shadowOf(mMain).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Commits the pending fragment transaction now, so getFragments holds the preference
        // fragment at index 0.
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static void change(PreferenceFragment fragment, String key, Object value) {
        Preference preference = fragment.findPreference(key);
        // Calls the listener the fragment installed directly, bypassing any dialog, and requires
        // it to accept the value. A preference with no listener fails here with a
        // NullPointerException.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
    }

    private static List<String> scannedFolders() {
        List<String> names = new ArrayList<>();
        // Runs a fresh scan on each call, so the result reflects whatever setting is current at
        // that moment.
        for (VideoCollectionData folder : MediaUtility.getMediaFolders(RuntimeEnvironment.getApplication(), null)) {
            names.add(folder.getVideoFolderName());
        }
        return names;
    }

    @Test
    public void settingsScreenOpensFromMainMenuWithTheThreeSettings() {
        PreferenceFragment fragment = openSettings();
        assertTrue(fragment instanceof SettingsActivity.VideoPlayerPrefFragment);
        // Exactly three top-level preferences, which the next three lines name.
        assertEquals(3, fragment.getPreferenceScreen().getPreferenceCount());
        assertNotNull(fragment.findPreference(Settings.KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS));
        assertNotNull(fragment.findPreference(Settings.KEY_RESUME_VIDEO_LAST_PLAYED));
        assertNotNull(fragment.findPreference(Settings.KEY_SWITCH_VIDEO_SCREEN_ORIENTATION));
    }

    @Test
    public void noMediaSwitchDecidesWhetherTheNextScanListsANoMediaFolder() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Each folder holds a one-byte .mp4, so only the .nomedia marker sets Quiet apart from
        // Shown.
        TestSupport.writeFile(new File(storage, "Shown"), "a.mp4", new byte[] {1});
        File hidden = new File(storage, "Quiet");
        TestSupport.writeFile(hidden, "b.mp4", new byte[] {2});
        TestSupport.writeFile(hidden, ".nomedia", new byte[0]);
        PreferenceFragment fragment = openSettings();

        change(fragment, Settings.KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS, false);
        List<String> without = scannedFolders();
        // The list is used as the failure message, so a mismatch shows which folders were found.
        assertTrue(without.toString(), without.contains("Shown"));
        assertFalse(without.toString(), without.contains("Quiet"));

        change(fragment, Settings.KEY_SWITCH_INCUDE_NO_MEDIA_FOLDERS, true);
        assertTrue(scannedFolders().contains("Quiet"));
    }

    @Test
    public void resumeOffAndLandscapeReachSettings() {
        PreferenceFragment fragment = openSettings();
        assertTrue(Settings.isResumeLastPlayed());
        change(fragment, Settings.KEY_RESUME_VIDEO_LAST_PLAYED, false);
        assertFalse(Settings.isResumeLastPlayed());

        assertEquals(Settings.SCREEN_ORIENTATION_FULL_SENSOR, Settings.getScreenOrientation());
        ListPreference orientation = (ListPreference) fragment.findPreference(Settings.KEY_SWITCH_VIDEO_SCREEN_ORIENTATION);
        // "2" is looked up among the entry values, and the entry at that index must read
        // Landscape.
        int landscape = orientation.findIndexOfValue("2");
        assertEquals("Landscape", orientation.getEntries()[landscape].toString());
        // Passes the entry value string itself, as the list would when that entry is picked.
        change(fragment, Settings.KEY_SWITCH_VIDEO_SCREEN_ORIENTATION, orientation.getEntryValues()[landscape].toString());
        assertEquals(Settings.SCREEN_ORIENTATION_LANDSCAPE, Settings.getScreenOrientation());
    }

    @Test
    public void rateOpensStorePageOfThisPackage() {
        shadowOf(mMain).clickMenuItem(R.id.action_give_rating);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.drarenex.videoplayer"), intent.getData());
    }

    @Test
    public void rateFallsBackToWebPageWhenNoStoreAppTakesIt() {
        // Makes startActivity fail for intents that no activity resolves. The store intent then
        // has no taker here, while the registered web intent does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.drarenex.videoplayer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // A made-up browser entry, registered only for the web intent.
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        shadowOf(mMain).clickMenuItem(R.id.action_give_rating);
        // Only the fallback intent reaches the started list, carrying the web page data.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(web.getData(), intent.getData());
    }
}
