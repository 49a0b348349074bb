/*
 * Robolectric tests that start the main video list and the live player screen against a local
 * config server and check what the served config turns on: the in-house ad row or image, the
 * update dialog, banner ads and the live screen's banner. Each test calls install to mimic a fresh
 * install, starts a screen, and then settle waits until DownloaderConfigInfo reports a valid
 * config before any view is read. setUp creates the server and tearDown closes it, and the
 * server's recorded requests let a test count config fetches or wait for the ad image.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.views.IVVideoThumbView;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/** Remote config from 127.0.0.1, in-house ad, update prompt, banner and native ads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAdsTest {

    private TestSupport.Server mServer;

    @Before
    public void setUp() throws Exception {
        Settings.clear();
        TestSupport.grantStorage();
        // DownloaderConfigInfo keeps the parsed config in a static field, so without this a config
        // parsed by an earlier test in the same JVM would still be in memory.
        forgetConfig();
        mServer = TestSupport.startConfigServer();
        // Served to every test so that an image ad (ty 1) has a URL that answers; only the
        // image-ad test waits for this fetch.
        mServer.serve("/ad.png", "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /** What a new process has: no parsed config in memory. */
    private static void forgetConfig() throws Exception {
        // getDeclaredField needs the exact private field name, and setAccessible lets the write
        // get past the private modifier; set(null, null) works because the field is static.
        Field field = DownloaderConfigInfo.class.getDeclaredField("mConfigData");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A fresh install: nothing stored, nothing in memory, and config served. */
    private void install(String config) throws Exception {
        forgetConfig();
        // commit writes synchronously, so the config stored by an earlier start is gone before the
        // next screen starts, and that screen finds no stored copy.
        RuntimeEnvironment.getApplication().getSharedPreferences("DEFAULT_PREF_NAME", 0).edit().clear().commit();
        mServer.serve("/config.txt", "text/plain", config.getBytes());
    }

    private static MainVideoListActivity startMain() {
        return settle(Robolectric.buildActivity(MainVideoListActivity.class).setup().get());
    }

    private static VideoPlayerActivity startLive() {
        return settle(layOutLive());
    }

    private static VideoPlayerActivity layOutLive() {
        // layOutLive does not wait for the config, which lets a test build the live screen while
        // the config reply is still held back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("name", "Channel").putExtra("data_url", "mmshh://127.0.0.1/live");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /** Waits for the config to be stored and its callback to reach the screen. */
    private static <T extends Activity> T settle(T activity) {
        assertTrue(TestSupport.idleUntil(DownloaderConfigInfo::isValidConfig, 5000));
        // isValidConfig can turn true before the screen has handled the config, so a further idle
        // lets that callback add or hide the ad views.
        TestSupport.idle(400);
        return activity;
    }

    private long configRequests() {
        return mServer.requests.stream().filter(served -> served.path.equals("/config.txt")).count();
    }

    private static View inHouseAd(Activity activity) {
        ViewGroup holder = activity.findViewById(R.id.in_house_ad_placeholder);
        return holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
    }

    private static boolean hasBanner(Activity activity) {
        ViewGroup holder = activity.findViewById(R.id.banner_ad_holder);
        return holder.getChildCount() == 1 && holder.getChildAt(0) instanceof AdView;
    }

    private String ad(int type, int screens) {
        // Config with one in-house ad: ty is the ad type (1 an image, 2 a row with title and text,
        // going by the tests), iurl the image, lurl the link a tap opens, ti and des the two
        // texts, and ws the screen bits.
        return "{\"ouradinfo\":{\"ty\":" + type + ",\"iurl\":\"" + mServer.url("/ad.png")
                + "\",\"lurl\":\"http://127.0.0.1/promo\",\"ti\":\"Promo title\",\"des\":\"Promo text\",\"ws\":" + screens + "}}";
    }

    @Test
    public void firstStartDownloadsAndStoresConfigNextStartReadsStoredCopy() throws Exception {
        install(ad(2, 1));
        View row = inHouseAd(startMain());
        long firstStart = configRequests(); // the JDK client may send the one fetch twice
        assertTrue(firstStart >= 1);
        assertEquals("Promo title", ((TextView) row.findViewById(R.id.txt_video_file_name)).getText().toString());
        assertEquals("Promo text", ((TextView) row.findViewById(R.id.txt_no_of_video)).getText().toString());

        // Only the in-memory config is dropped, not the preferences, so this second start must
        // read the stored copy; an unchanged fetch count shows it did not download again.
        forgetConfig();
        row = inHouseAd(startMain());
        assertEquals("Promo title", ((TextView) row.findViewById(R.id.txt_video_file_name)).getText().toString());
        assertEquals(firstStart, configRequests());
    }

    @Test
    public void imageAdShowsOnMainListForBit1AndTapOpensItsLink() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the image is cached
        install(ad(1, 1));
        MainVideoListActivity main = startMain();
        View image = inHouseAd(main);
        assertTrue(image instanceof IVVideoThumbView);
        assertTrue(TestSupport.idleUntil(() -> mServer.lastRequest("/ad.png") != null, 5000));
        image.performClick();
        // The tap must have started a VIEW intent on lurl; getNextStartedActivity returns that
        // intent and takes it off the queue.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/promo"), open.getData());
    }

    @Test
    public void inHouseAdFollowsScreenBits() throws Exception {
        // With ws 1 the row shows on the main list, as the first test checks, but not on the live
        // screen.
        install(ad(2, 1));
        assertNull(inHouseAd(startLive()));
        // First run: the config arrives after the live screen is laid out.
        CountDownLatch gate = mServer.gate = new CountDownLatch(1);
        install(ad(2, 10));
        VideoPlayerActivity live = layOutLive();
        // Counted down only after layOutLive returns, so the config the screen asked for arrives
        // after the screen is already built, as on a first run.
        gate.countDown();
        assertEquals("Promo title", ((TextView) inHouseAd(settle(live)).findViewById(R.id.txt_video_file_name)).getText().toString());
        mServer.gate = null;
        // The ws 10 config that showed the row on the live screen shows none on the main list.
        assertNull(inHouseAd(startMain()));
        install(ad(2, 2));
        assertNull(inHouseAd(startLive()));
    }

    @Test
    public void differentVersionNamePromptsUpdateWhoseButtonOpensInstallUrl() throws Exception {
        // vn 9.9 differs from the app's version name and raises a dialog; in the second half vn
        // 1.0 raises none, so the test relies on 1.0 being the app's own version name.
        install("{\"update\":{\"v\":2,\"vn\":\"9.9\",\"vu\":\"http://127.0.0.1/app.apk\"}}");
        MainVideoListActivity main = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), open.getData());

        ShadowDialog.reset();
        install("{\"update\":{\"v\":2,\"vn\":\"1.0\",\"vu\":\"http://127.0.0.1/app.apk\"}}");
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installedPremiumPackageTurnsBannersOff() throws Exception {
        install("{\"premiumapp\":\"org.example.premium\"}");
        assertTrue(hasBanner(startMain()));
        assertTrue(hasBanner(startMain()));

        PackageInfo premium = new PackageInfo();
        premium.packageName = "org.example.premium";
        premium.applicationInfo = new ApplicationInfo();
        premium.applicationInfo.packageName = premium.packageName;
        // From here the shadow package manager finds the premium package, so a lookup of it by
        // name succeeds on the next start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(premium);
        // Dropping the parsed config makes the next start go through config loading again instead
        // of reusing the copy in memory.
        forgetConfig();
        MainVideoListActivity main = startMain();
        assertFalse(hasBanner(main));
        assertFalse(hasBanner(startLive()));
    }

    @Test
    public void nativeAdInListFlagReplacesBannerOnLiveScreen() throws Exception {
        install("{\"nadrecycle\":0}");
        // Each assertion is on a second start, after the first one has settled on the config
        // installed just before.
        startLive();
        assertTrue(hasBanner(startLive()));

        install("{\"nadrecycle\":1}");
        startLive();
        assertFalse(hasBanner(startLive()));
    }
}
