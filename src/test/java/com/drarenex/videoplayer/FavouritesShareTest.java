/*
 * Robolectric tests for favourites and share: setUp writes two small files into a Clips folder on
 * external storage, openFolder opens the folder screen with the intent StartActivityUtility builds
 * for it, and popupAction calls a row's popup handler with a real menu item. Added and removed
 * favourites are checked in two places, the favourites database read through stored() and the
 * Favourites screen that openFavourites reaches from the main menu. addFavourite and the checks
 * after a removal poll the database until the expected state appears instead of reading it once.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.adapters.VideosInCollectionAdapter;
import com.drarenex.videoplayer.db.FavouriteVideoSqliteUtility;
import com.drarenex.videoplayer.player.entity.FavouriteVideoData;
import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.StartActivityUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Favourites from the folder screen's popup, the Favourites screen, and share. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesShareTest {

    private File mDir;

    @Before
    public void setUp() throws Exception {
        Settings.clear();
        TestSupport.grantStorage();
        mDir = new File(Environment.getExternalStorageDirectory(), "Clips");
        TestSupport.writeFile(mDir, "alpha.mp4", "alpha-bytes".getBytes());
        TestSupport.writeFile(mDir, "beta.mp4", "beta-bytes".getBytes());
        // creates the database here, so the test's reads never race the app's first open
        stored();
    }

    /** The folder screen started with the intent launchFolderVideodActivity builds. */
    private CollectionVideoListActivity openFolder() {
        // Each entry carries the real file's size and modified time, so the rows match the files
        // written in setUp.
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>();
        for (String name : new String[] {"alpha.mp4", "beta.mp4"}) {
            File file = new File(mDir, name);
            videos.add(new PhoneVideoFileData(name, file.getPath(), mDir.getPath(), null, file.length(), file.lastModified()));
        }
        MainVideoListActivity main = Robolectric.buildActivity(MainVideoListActivity.class).setup().get();
        // The folder screen is built from the intent the app itself starts, so its extras are
        // exactly the ones StartActivityUtility sets.
        StartActivityUtility.launchFolderVideodActivity(main, new VideoCollectionData("Clips", videos, mDir.lastModified()));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CollectionVideoListActivity.class, intent).setup().get();
    }

    /** Picks the row's popup action with the real item of player_video_popup_options. */
    private static void popupAction(Activity activity, int row, int actionId) {
        RecyclerView list = activity.findViewById(R.id.recycle_view_browser_history_list);
        // A row's holder exists only once the list has bound that position, so this waits for it
        // before the cast below.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null, 2000);
        VideosInCollectionAdapter.ViewHolder holder =
                (VideosInCollectionAdapter.ViewHolder) list.findViewHolderForAdapterPosition(row);
        // The PopupMenu is never shown; it only inflates the real menu resource so that findItem
        // returns a real MenuItem to hand to the holder's click handler.
        PopupMenu popup = new PopupMenu(activity, holder.itemView);
        popup.inflate(R.menu.player_video_popup_options);
        holder.onMenuItemClick(popup.getMenu().findItem(actionId));
    }

    private static List<FavouriteVideoData> stored() {
        // Opened and closed around each read, so a poll leaves no connection open between its
        // calls.
        FavouriteVideoSqliteUtility db = FavouriteVideoSqliteUtility.getInstance();
        db.open();
        List<FavouriteVideoData> all = db.getAllLikedVideo();
        db.close();
        return all;
    }

    private static void addFavourite(Activity folder, int row, int expectedCount, String expectedTop) throws Exception {
        Thread.sleep(5); // a later insert time than the one before
        popupAction(folder, row, R.id.action_add_liked);
        // Index 0 is the newest favourite, so the poll passes only when both the count and the top
        // entry match, e.g. after re-adding alpha: 2 rows with alpha.mp4 first.
        assertTrue(TestSupport.idleUntil(() -> {
            List<FavouriteVideoData> all = stored();
            return all.size() == expectedCount && all.get(0).getName().equals(expectedTop);
        }, 5000));
    }

    /** Opens Favourites from the main menu and returns it once its list has loaded. */
    private static FavouriteVideoActivity openFavourites() {
        MainVideoListActivity main = Robolectric.buildActivity(MainVideoListActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favourite);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouriteVideoActivity.class.getName(), intent.getComponent().getClassName());
        FavouriteVideoActivity favourites = Robolectric.buildActivity(FavouriteVideoActivity.class, intent).setup().get();
        // The progress indicator turning GONE is taken as the end of the load; the short idle
        // after it lets the rows be laid out.
        assertTrue(TestSupport.idleUntil(
                () -> favourites.findViewById(R.id.progress_indicator).getVisibility() == View.GONE, 5000));
        TestSupport.idle(100);
        return favourites;
    }

    private static List<String> shownNames(Activity favourites) {
        RecyclerView list = favourites.findViewById(R.id.recycle_view_browser_history_list);
        List<String> names = new ArrayList<>();
        // Reads only the children the RecyclerView has laid out, which here are all rows since
        // there are at most two.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_video_file_name)).getText().toString());
        }
        return names;
    }

    /** Clicks the row's more button and the item titled title in the popup it shows. */
    private static void rowPopup(Activity favourites, int row, String title) {
        RecyclerView list = favourites.findViewById(R.id.recycle_view_browser_history_list);
        // The popup opens in a window of its own, so the newest view the shadow window manager
        // holds is taken as the popup and searched for its ListView.
        list.getChildAt(row).findViewById(R.id.iv_action_more_options).performClick();
        TestSupport.idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(favourites.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matched by title, since the shown list holds MenuItems and the test knows the items
            // only by localised strings such as R.string.open.
            if (title.equals(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        // A title that is not in the popup fails the test instead of passing without a click.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search of the view tree: returns the first ListView found, or null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addedFavouritesAreListedNewestFirstAndReAddingMovesToTop() throws Exception {
        CollectionVideoListActivity folder = openFolder();
        // Adding alpha and then beta leaves beta first, which is the newest-first order.
        addFavourite(folder, 0, 1, "alpha.mp4");
        addFavourite(folder, 1, 2, "beta.mp4");
        assertEquals(List.of("beta.mp4", "alpha.mp4"), shownNames(openFavourites()));

        // Alpha is already stored; adding it again keeps the count at 2 and moves it to the top.
        addFavourite(folder, 0, 2, "alpha.mp4");
        assertEquals(List.of("alpha.mp4", "beta.mp4"), shownNames(openFavourites()));
    }

    @Test
    public void openFromRowPopupStartsPlayerOnItsPath() throws Exception {
        addFavourite(openFolder(), 1, 1, "beta.mp4");
        FavouriteVideoActivity favourites = openFavourites();
        rowPopup(favourites, 0, favourites.getString(R.string.open));
        Intent player = shadowOf(favourites).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(mDir, "beta.mp4").getPath(), player.getStringExtra(StartActivityUtility.DEFAULT_VIDEO_URL_EXTRA));
    }

    @Test
    public void removeTakesItOutOfListAndDatabaseThenEmptyMessageShows() throws Exception {
        CollectionVideoListActivity folder = openFolder();
        addFavourite(folder, 0, 1, "alpha.mp4");
        addFavourite(folder, 1, 2, "beta.mp4");
        FavouriteVideoActivity favourites = openFavourites();
        // Row 0 is beta, the newest, so removing it leaves only alpha on screen.
        rowPopup(favourites, 0, favourites.getString(R.string.remove));
        TestSupport.idle(200);
        assertEquals(List.of("alpha.mp4"), shownNames(favourites));
        // The database is polled rather than read once after the list has changed.
        assertTrue(TestSupport.idleUntil(() -> stored().size() == 1, 5000));

        FavouriteVideoActivity reopened = openFavourites();
        assertEquals(List.of("alpha.mp4"), shownNames(reopened));
        // Removing the last favourite in an open screen must show the empty message at once.
        rowPopup(reopened, 0, reopened.getString(R.string.remove));
        TestSupport.idle(200);
        TextView empty = reopened.findViewById(R.id.txt_no_videos_found_msg);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A freshly opened screen with nothing stored shows the empty message on load, with the
        // favourite_list_empty text.
        TextView emptyOnLoad = openFavourites().findViewById(R.id.txt_no_videos_found_msg);
        assertEquals(View.VISIBLE, emptyOnLoad.getVisibility());
        assertEquals(reopened.getString(R.string.favourite_list_empty), emptyOnLoad.getText().toString());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void shareSendsChooserWithProviderUriOfTheFile() throws Exception {
        CollectionVideoListActivity folder = openFolder();
        // Share goes through the same popup handler, with R.id.action_share_download.
        popupAction(folder, 1, R.id.action_share_download);
        assertTrue(TestSupport.idleUntil(() -> shadowOf(folder).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent must carry a read grant on the URI, or the receiving app could not open
        // the provider's content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream is a content URI under the app's provider authority, not a file path, and its
        // path ends with the shared file's folder and name.
        assertEquals("com.drarenex.videoplayer.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Clips/beta.mp4"));
    }
}
