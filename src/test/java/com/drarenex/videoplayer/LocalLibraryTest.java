/*
 * Robolectric tests that drive the local video library from launch to file changes. setUp resets
 * static state in Settings, MediaUtility, PhoneVideoResumeUtility and Media's blacklist, then
 * builds a fixed tree of folders and files under the emulated storage root. Each test launches
 * MainVideoListActivity, waits for its scan to fill the folder list, and moves on to the folder
 * screen, popup menus, dialogs or the details screen. The helpers force RecyclerView layout so
 * rows can be read, pick popup items by calling a holder's onMenuItemClick, and pass intents
 * through a Parcel as a real launch would. The lastFolderRequest field carries the for-result
 * request from openFolderIntent to tests that later hand a result back to the main list.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.adapters.VideoCollectionAdapter;
import com.drarenex.videoplayer.adapters.VideosInCollectionAdapter;
import com.drarenex.videoplayer.media.Media;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videoplayer.utils.MediaUtility;
import com.drarenex.videoplayer.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Local video library: launch, folder list, sort, folder screen, details, rename and
 * delete, on folders made under the emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {

    /**
     * Lower-cased storage root that Media.FOLDER_BLACKLIST entries currently start with; static,
     * so it survives from one test instance to the next.
     */
    private static String sBlacklistRoot;
    /**
     * Emulated external storage root for this test, emptied and refilled in setUp.
     */
    private File mRoot;
    /**
     * Folders setUp fills: Movies with three videos, Camera with two, Secret with one behind a
     * .nomedia file.
     */
    private File mMovies;
    private File mCamera;
    private File mSecret;

    @Before
    public void setUp() throws Exception {
        // The sort test calls Settings.clear() and still reads back the chosen sort type, so this
        // call does not erase saved preferences; it resets what Settings holds between tests.
        Settings.clear();
        // Sets two private static fields of MediaUtility to null by reflection, so nothing held
        // there by an earlier test carries into this one.
        for (String name : new String[] {"smVideoList", "smVideoCollectionDataList"}) {
            setStatic(MediaUtility.class, name, null);
        }
        // The folder screen's play-all sets this item (checked in
        // folderScreenListsVideosAndFabPlaysAll), so it is cleared before each test.
        PhoneVideoResumeUtility.smCurMediaItem = null;
        mRoot = Environment.getExternalStorageDirectory();
        // Removes everything under the root but keeps the root directory itself.
        deleteChildren(mRoot);
        // Media's blacklist holds full paths under the storage root of the test that loaded it, and
        // Robolectric gives each test another root: move the entries to this test's root.
        String root = mRoot.getPath().toLowerCase(Locale.ENGLISH);
        // On the first run the entries already start with this root, and cutting off the same
        // prefix and adding it back leaves them unchanged.
        if (sBlacklistRoot == null) {
            sBlacklistRoot = root;
        }
        // Copied before clearing, because the loop rebuilds the same list it reads from. Example:
        // with old root "/r1" and new root "/r2", the entry "/r1/ringtones" becomes
        // "/r2/ringtones". Each entry is assumed to start with sBlacklistRoot.
        List<String> blacklist = new ArrayList<>(Media.FOLDER_BLACKLIST);
        Media.FOLDER_BLACKLIST.clear();
        for (String path : blacklist) {
            Media.FOLDER_BLACKLIST.add(root + path.substring(sBlacklistRoot.length()));
        }
        // Records the new root, so the next test rewrites the entries from this prefix.
        sBlacklistRoot = root;
        // The base time is set 100,000 seconds in the past, so every offset below still falls
        // before the current time.
        long now = System.currentTimeMillis() - 100_000_000L;
        // Movies: 3 videos (a, b mp4, c avi), one subtitle, a hidden video and a text file.
        mMovies = new File(mRoot, "Movies");
        // a.mp4 is 1536 bytes, which the details test shows as "1.5 KB". Its modified times are c
        // +1000, a +2000 and b +3000, so date order is c, a, b. The sort test's length orders
        // match ascending sizes: b 100, c 200, a 1536.
        TestSupport.writeFile(mMovies, "a.mp4", new byte[1536]).setLastModified(now + 2000);
        TestSupport.writeFile(mMovies, "b.mp4", new byte[100]).setLastModified(now + 3000);
        TestSupport.writeFile(mMovies, "c.avi", new byte[200]).setLastModified(now + 1000);
        // Shares its base name with a.mp4, and the folder screen passes it as that video's
        // subtitle path.
        TestSupport.writeFile(mMovies, "a.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes());
        // The hidden file and the text file are not counted: Movies shows "3 Videos".
        TestSupport.writeFile(mMovies, ".hidden.mp4", new byte[10]);
        TestSupport.writeFile(mMovies, "notes.txt", new byte[10]);
        // Camera: 2 videos. Secret: 1 video behind .nomedia. Ringtones: blacklisted.
        mCamera = new File(mRoot, "Camera");
        TestSupport.writeFile(mCamera, "clip1.mp4", new byte[50]);
        TestSupport.writeFile(mCamera, "clip2.mp4", new byte[60]);
        mSecret = new File(mRoot, "Secret");
        TestSupport.writeFile(mSecret, "s.mp4", new byte[70]);
        // Because of .nomedia, Secret is listed only while the nomedia-folders preference is on.
        TestSupport.writeFile(mSecret, ".nomedia", new byte[0]);
        // Ringtones is in the blacklist, so it never appears among the listed folders.
        TestSupport.writeFile(new File(mRoot, "Ringtones"), "tone.mp4", new byte[10]);
        // Folder dates: Movies oldest, Secret, Camera newest.
        mMovies.setLastModified(now);
        mSecret.setLastModified(now + 10_000);
        mCamera.setLastModified(now + 20_000);
        String aPath = new File(mMovies, "a.mp4").getPath();
        // Fake metadata for a.mp4 only: 65000 ms is shown as "1:05", and the details screen shows
        // "Resolution: 1080 X 1920".
        ShadowMediaMetadataRetriever.addMetadata(aPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(aPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(aPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
    }

    @Test
    public void launcherEntryReachesResumed() throws Exception {
        // Permission is granted before launch, so the activity reaches RESUMED without a
        // permission prompt finishing it.
        TestSupport.grantStorage();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drarenex.videoplayer");
        assertNotNull(launch);
        // Resolves the class named by the launcher intent, so the test checks the real entry point
        // rather than assuming it.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertEquals(MainVideoListActivity.class, cls);
        assertEquals(Lifecycle.State.RESUMED, ((MainVideoListActivity) activity).getLifecycle().getCurrentState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchWithPermissionDeniedToastsAndFinishes() {
        // Storage is not granted here, so the activity asks for it with request code 11.
        MainVideoListActivity main = Robolectric.buildActivity(MainVideoListActivity.class, launchIntent()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        // Denies every requested permission; the activity must then toast, finish and never fill
        // the list, even after 300 ms of idling.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(11, request.requestedPermissions, denied);
        assertEquals(main.getString(R.string.permission_required_for_functioning_of_app), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        TestSupport.idle(300);
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    @Test
    public void foldersListedWithCountsAndNoMediaOnlyWhenIncluded() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        // The default order is by name; Secret's single video uses the singular "1 Video", and
        // Ringtones is absent.
        assertEquals(Arrays.asList("2 Videos", "3 Videos", "1 Video"), rowTexts(list(main), R.id.txt_no_of_video));
        assertEquals(View.GONE, main.findViewById(R.id.txt_no_videos_found_msg).getVisibility());
        // The thumbnail of a folder row is made from one of its videos.
        String thumb = ((com.drarenex.videoplayer.views.IVVideoThumbView) holder(list(main), 1).itemView
                .findViewById(R.id.iv_preview_video)).getUrl();
        assertEquals(mMovies.getPath(), new File(thumb).getParent());

        // Turning the nomedia preference off and refreshing drops Secret. The scan runs off the
        // main thread, so the test polls until the list matches.
        Settings.setNoMediaFoldersPref(false);
        main.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> rowTexts(list(main), R.id.txt_video_file_name)
                .equals(Arrays.asList("Camera", "Movies")), 5000));
    }

    @Test
    public void menuSortOrdersResortFoldersAndFilesAndPersist() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Each row holds the menu item id, the sort type saved in Settings, the expected folder
        // order and the expected order of files in Movies. Name order comes last, so the list ends
        // as it started.
        Object[][] orders = {
                {R.id.action_arrange_name_desc, 1011, "Secret,Movies,Camera", "c.avi,b.mp4,a.mp4"},
                {R.id.action_arrange_len, 1012, "Secret,Camera,Movies", "b.mp4,c.avi,a.mp4"},
                {R.id.action_arrange_len_desc, 1013, "Movies,Camera,Secret", "a.mp4,c.avi,b.mp4"},
                {R.id.action_arrange_date, 1014, "Movies,Secret,Camera", "c.avi,a.mp4,b.mp4"},
                {R.id.action_arrange_date_desc, 1015, "Camera,Secret,Movies", "b.mp4,a.mp4,c.avi"},
                {R.id.action_arrange_name, 1010, "Camera,Movies,Secret", "a.mp4,b.mp4,c.avi"}};
        for (Object[] order : orders) {
            // Lets the previous re-sort settle before the next menu pick.
            TestSupport.idle(100);
            android.view.MenuItem item = toolbar.getMenu().findItem((Integer) order[0]);
            assertNotNull("menu offers " + order[1], item);
            main.onOptionsItemSelected(item);
            List<String> expected = Arrays.asList(((String) order[2]).split(","));
            assertTrue("folders for " + order[1], TestSupport.idleUntil(
                    () -> rowTexts(list(main), R.id.txt_video_file_name).equals(expected), 5000));
            // After Settings.clear() the picked sort type must still read back, which shows it was
            // saved and not only held in memory.
            Settings.clear();
            assertEquals(order[1], Settings.getSortType());
            // The files as the folder screen receives them.
            assertEquals(order[3], String.join(",", names(openFolderIntent(main, expected.indexOf("Movies")))));
        }
    }

    @Test
    public void folderScreenListsVideosAndFabPlaysAll() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        CollectionVideoListActivity folder = openFolder(main, 1);
        assertEquals("Movies", folder.getSupportActionBar().getTitle());
        // The action bar uses the same count wording as the main list's rows.
        assertEquals("3 Videos", folder.getSupportActionBar().getSubtitle());
        RecyclerView rv = folder.findViewById(R.id.recycle_view_browser_history_list);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.avi"), rowTexts(rv, R.id.txt_video_file_name));
        assertEquals("1:05", ((TextView) holder(rv, 0).itemView.findViewById(R.id.txt_video_duration)).getText().toString());

        // The FAB plays the whole folder from the first video: a.mp4, its matching a.srt and
        // position 0, with all three videos handed to the player state.
        folder.findViewById(R.id.fab_add_new_download).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(mMovies, "a.mp4").getPath(), play.getStringExtra("MEDIA_FOLDER_VIDEO_PATH"));
        assertEquals(new File(mMovies, "a.srt").getPath(), play.getStringExtra("MEDIA_FOLDER_SUBTITLE_PATH"));
        assertEquals(0, play.getIntExtra("MEDIA_FOLDER_POSITION", -1));
        assertEquals(3, PhoneVideoResumeUtility.smCurMediaItem.getVideoList().size());
    }

    @Test
    public void detailsScreenShowsPathDurationResolutionAndSize() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        CollectionVideoListActivity folder = openFolder(main, 1);
        popupAction(folder.findViewById(R.id.recycle_view_browser_history_list), 0,
                R.menu.player_video_popup_options, R.id.action_information);
        // Parceled, as a real launch would be, so the details screen gets copied extras.
        Intent details = parcelled(shadowOf(folder).getNextStartedActivity());
        assertEquals(VideoDetailedInfoActivity.class.getName(), details.getComponent().getClassName());
        VideoDetailedInfoActivity info = Robolectric.buildActivity(VideoDetailedInfoActivity.class, details).setup().get();
        // Details load in the background, and the progress indicator goes GONE once they are
        // shown.
        assertTrue(TestSupport.idleUntil(() -> info.findViewById(R.id.progress_indicator).getVisibility() == View.GONE, 5000));
        assertEquals("a.mp4", info.getSupportActionBar().getTitle());
        assertEquals(new File(mMovies, "a.mp4").getPath(), text(info, R.id.txt_video_source_path));
        assertEquals("1:05", text(info, R.id.txt_video_duration));
        assertEquals("Resolution: 1080 X 1920", text(info, R.id.txt_video_dimension));
        // 1536 bytes divided by 1024 gives 1.5 KB.
        assertEquals("File size: 1.5 KB", text(info, R.id.txt_video_file_size));
    }

    @Test
    public void renameAndDeleteReachTheMainListThroughTheResult() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        CollectionVideoListActivity folder = openFolder(main, 1);
        // Saved now, because every later openFolderIntent call overwrites lastFolderRequest.
        ShadowActivity.IntentForResult started = lastFolderRequest;
        RecyclerView rv = folder.findViewById(R.id.recycle_view_browser_history_list);

        // Empty name, then an existing target, then a free name for b.mp4.
        String[] inputs = {"", "a", "z"};
        // An empty name fails, "a" collides with the existing a.mp4 once the extension is kept,
        // and "z" succeeds. The dialog is prefilled with "b", the name without its extension,
        // until the rename succeeds.
        String[] toasts = {folder.getString(R.string.not_able_to_rename_file),
                folder.getString(R.string.this_filename_already_present), "File renamed to z"};
        for (int i = 0; i < inputs.length; i++) {
            popupAction(rv, 1, R.menu.player_video_popup_options, R.id.action_rename_video);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText editText = dialog.findViewById(R.id.et_rename_file_name);
            assertEquals("b", editText.getText().toString());
            editText.setText(inputs[i]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle(40);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(new File(mMovies, "z.mp4").exists());
        assertFalse(new File(mMovies, "b.mp4").exists());
        TestSupport.idle(100);
        // The renamed row keeps its place instead of being sorted again by name.
        assertEquals(Arrays.asList("a.mp4", "z.mp4", "c.avi"), rowTexts(rv, R.id.txt_video_file_name));

        popupAction(rv, 0, R.menu.player_video_popup_options, R.id.action_delete_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(40);
        assertFalse(new File(mMovies, "a.mp4").exists());
        TestSupport.idle(100);
        // After a.mp4 is deleted, z.mp4 moves to position 0 and c.avi to position 1.
        assertEquals(Arrays.asList("z.mp4", "c.avi"), rowTexts(rv, R.id.txt_video_file_name));
        // The row below the deleted one plays at its new position, from a tap and from the popup.
        holder(rv, 1).itemView.performClick();
        assertEquals(1, shadowOf(folder).getNextStartedActivity().getIntExtra("MEDIA_FOLDER_POSITION", -1));
        popupAction(rv, 1, R.menu.player_video_popup_options, R.id.action_play);
        assertEquals(1, shadowOf(folder).getNextStartedActivity().getIntExtra("MEDIA_FOLDER_POSITION", -1));

        // Back must finish with RESULT_OK and a result intent that carries the folder's changes.
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        // Hands the parceled result to the main list under the original request, as the framework
        // would. Movies' count drops from 3 to 2.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(folder).getResultIntent()));
        assertTrue(TestSupport.idleUntil(() -> rowTexts(list(main), R.id.txt_no_of_video)
                .equals(Arrays.asList("2 Videos", "2 Videos", "1 Video")), 3000));
        assertEquals(Arrays.asList("z.mp4", "c.avi"), names(openFolderIntent(main, 1)));
    }

    @Test
    public void renamesReachTheMainListAfterUpAndAfterASecondRename() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        // Renames alone, then the toolbar's Up.
        CollectionVideoListActivity folder = openFolder(main, 0);
        ShadowActivity.IntentForResult started = lastFolderRequest;
        rename(folder, 1, "clipB");
        // The toolbar's Up (android.R.id.home) must finish with a result just like Back.
        folder.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(folder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(folder).getResultIntent()));
        TestSupport.idle(100);
        assertEquals(Arrays.asList("clip1.mp4", "clipB.mp4"), names(openFolderIntent(main, 0)));

        // One video renamed twice, then Back.
        folder = openFolder(main, 1);
        started = lastFolderRequest;
        rename(folder, 0, "a1");
        // Renaming the same video twice must leave the main list with the last name, a2, and not
        // a1.
        rename(folder, 0, "a2");
        folder.onBackPressed();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(folder).getResultIntent()));
        TestSupport.idle(100);
        assertEquals(Arrays.asList("a2.mp4", "b.mp4", "c.avi"), names(openFolderIntent(main, 1)));
    }

    @Test
    public void deleteWholeFolderRemovesFilesAndRow() {
        MainVideoListActivity main = launchScanned(Arrays.asList("Camera", "Movies", "Secret"));
        // Row 0 is Camera, and the directory popup's delete asks before removing all of its
        // videos.
        popupAction(list(main), 0, R.menu.player_directory_popup_options, R.id.action_delete_download);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_all_videos_warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(40);
        // Only Camera's files go; Movies stays untouched.
        assertFalse(new File(mCamera, "clip1.mp4").exists());
        assertFalse(new File(mCamera, "clip2.mp4").exists());
        assertTrue(new File(mMovies, "a.mp4").exists());
        assertTrue(TestSupport.idleUntil(() -> rowTexts(list(main), R.id.txt_video_file_name)
                .equals(Arrays.asList("Movies", "Secret")), 3000));
    }

    @Test
    public void emptyStorageShowsNoVideoMessage() {
        // Empties the tree setUp built, so the scan finds no video at all.
        deleteChildren(mRoot);
        TestSupport.grantStorage();
        MainVideoListActivity main = Robolectric.buildActivity(MainVideoListActivity.class, launchIntent()).setup().get();
        TextView message = main.findViewById(R.id.txt_no_videos_found_msg);
        assertTrue(TestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.no_video_found_in_your_phone), message.getText().toString());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    // ---- helpers ----

    private ShadowActivity.IntentForResult lastFolderRequest;

    /**
     * PackageManager returns null when no launcher activity matches the package.
     */
    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drarenex.videoplayer");
    }

    private MainVideoListActivity launchScanned(List<String> folders) {
        TestSupport.grantStorage();
        MainVideoListActivity main = Robolectric.buildActivity(MainVideoListActivity.class, launchIntent()).setup().get();
        // The polling result is ignored, so the assertion that follows reports the actual rows if
        // the scan never matched.
        TestSupport.idleUntil(() -> rowTexts(list(main), R.id.txt_video_file_name).equals(folders), 5000);
        assertEquals(folders, rowTexts(list(main), R.id.txt_video_file_name));
        return main;
    }

    private static RecyclerView list(MainVideoListActivity main) {
        return main.findViewById(R.id.rv_video_collection_list);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // A fixed 480 by 2000 pixel layout makes the RecyclerView bind its rows.
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static List<String> rowTexts(RecyclerView rv, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = holder(rv, i);
            // A row with no holder adds null, so a list comparison fails instead of throwing.
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row's more-options button, then picks the item of the popup it shows. */
    private static void popupAction(RecyclerView rv, int position, int menuRes, int itemId) {
        RecyclerView.ViewHolder holder = holder(rv, position);
        View more = holder.itemView.findViewById(R.id.iv_action_more_options);
        // The click runs the row's own handler, as a user tap would.
        more.performClick();
        // A separate PopupMenu is inflated from the same resource only to obtain a MenuItem with
        // the right id, which is then passed straight to the holder.
        PopupMenu popup = new PopupMenu(rv.getContext(), more);
        popup.inflate(menuRes);
        android.view.MenuItem item = popup.getMenu().findItem(itemId);
        // Folder rows on the main list use VideoCollectionAdapter holders, and the folder screen
        // uses VideosInCollectionAdapter holders.
        if (holder instanceof VideoCollectionAdapter.ViewHolder) {
            ((VideoCollectionAdapter.ViewHolder) holder).onMenuItemClick(item);
        } else {
            ((VideosInCollectionAdapter.ViewHolder) holder).onMenuItemClick(item);
        }
    }

    /**
     * Expects the success toast, so the caller must choose a name that no other file in the folder
     * uses.
     */
    private static void rename(CollectionVideoListActivity folder, int position, String name) {
        popupAction(folder.findViewById(R.id.recycle_view_browser_history_list), position,
                R.menu.player_video_popup_options, R.id.action_rename_video);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename_file_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(40);
        assertEquals("File renamed to " + name, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a folder row and returns the intent the main list starts for result. */
    private Intent openFolderIntent(MainVideoListActivity main, int position) {
        // Tapping a folder row starts the folder screen for result with request code 201.
        holder(list(main), position).itemView.performClick();
        lastFolderRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, lastFolderRequest.requestCode);
        assertEquals(CollectionVideoListActivity.class.getName(), lastFolderRequest.intent.getComponent().getClassName());
        return parcelled(lastFolderRequest.intent);
    }

    private CollectionVideoListActivity openFolder(MainVideoListActivity main, int position) {
        // The activity is built from the parceled intent, so it sees the same copies a real launch
        // delivers.
        return Robolectric.buildActivity(CollectionVideoListActivity.class, openFolderIntent(main, position)).setup().get();
    }

    private static List<String> names(Intent folderIntent) {
        List<String> names = new ArrayList<>();
        // The "mediaitems" extra is a VideoCollectionData, and its video list order is the order
        // the folder screen shows.
        for (PhoneVideoFileData data : ((VideoCollectionData) folderIntent.getSerializableExtra("mediaitems")).getVideoList()) {
            names.add(data.getName());
        }
        return names;
    }

    /** The intent as another activity receives it: through a Parcel, so extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The read position must go back to 0 after writing, or createFromParcel would start
            // at the end of the data.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, so it is returned even if reading fails.
            parcel.recycle();
        }
    }

    /**
     * Depth-first, so each directory is empty before it is deleted. listFiles returns null for a
     * plain file, which ends the recursion there.
     */
    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteChildren(file);
                file.delete();
            }
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // Needed for private fields; a null target in set() is what selects a static field.
        field.setAccessible(true);
        field.set(null, value);
    }
}
