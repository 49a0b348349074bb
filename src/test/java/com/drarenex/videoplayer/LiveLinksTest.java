/*
 * Robolectric tests for the live links screen and for LiveVideoLoadingActivity, which turns a live
 * data_url into a player start. Each test builds a data_url with link(scheme, plain(...)), where
 * plain lists "$http-key=value" options and link encodes them, starts the loading activity, lets
 * it fetch pages from a local test server, and checks the PlayerActivity intent it starts (URL,
 * OkHttp flag, banner position, header bundle) or the WebView and dialog state. The scheme picks
 * the path: rtmp key scraping, m3u8 search in a page, page chains or script injection in a
 * WebView, base64 tokens, intercepted WebView requests, a direct link, or an external player.
 * setUp resets the static state the app keeps between tests.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarenex.videoplayer.config.DownloaderConfigInfo;
import com.drarenex.videoplayer.player.utils.LiveVideoLinkDecoderUtility;
import com.drarenex.videoplayer.player.utils.LiveVideoWebViewClient;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.Utility;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

/** The live links screen and every data_url scheme resolved to the player. */
@RunWith(RobolectricTestRunner.class)
public class LiveLinksTest {

    private TestSupport.Server mServer;

    @Before
    public void setUp() throws Exception {
        Settings.clear();
        // setStatic hands back the old queue so it can be stopped; with the field null,
        // Utility.sendGetRequest builds a fresh queue on its next call.
        RequestQueue queue = (RequestQueue) setStatic(Utility.class, "smRequestQueue", null);
        if (queue != null) {
            queue.stop();
        }
        // Drops the parsed config so that no test sees options left by an earlier one.
        setStatic(DownloaderConfigInfo.class, "mConfigData", null);
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    @Test
    public void liveScreenShowsThreeLinksAndTapPassesExtrasOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("name", "News 24").putExtra("data_url", "mmshh://live/abc");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // An explicit 480x800 measure and layout gives the list bounds, so it binds its rows
        // before getChildCount is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals("News 24", activity.getSupportActionBar().getTitle().toString());
        // Exactly three rows titled 1, 2 and 3; tapping the second forwards name and data_url
        // unchanged to LiveVideoLoadingActivity.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1),
                    ((TextView) list.getChildAt(i).findViewById(R.id.txt_live_video_title)).getText().toString());
        }
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveVideoLoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("News 24", next.getStringExtra("name"));
        assertEquals("mmshh://live/abc", next.getStringExtra("data_url"));
    }

    @Test
    public void mmsheAndRtmphostBuildRtmpUrlFromPagePkAndLoadBalancer() {
        mServer.serve("/pk.html", "<script>var s = \"pk=abc123\"; var t = 'x';</script>")
                .serve("/lb", "server=127.0.0.1:1935");
        String page = mServer.url("/pk.html");
        Intent player = awaitStarted(start(link("mmshe", plain("raw", page, "loadbl", mServer.url("/lb"),
                "appstr", "/app", "plhead-Referer", "url", "refferer", "http://127.0.0.1/home",
                "useokhttp", "1", "adm-pos", "2") + "$rtmp-raw=/live/")));
        assertPlayer(player, "rtmp://127.0.0.1:1935/app/live/pk=abc123", true, 2);
        assertEquals(page, player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));
        assertEquals("http://127.0.0.1/home", mServer.lastRequest("/pk.html").header("Referer"));

        // The page names the load balancer; "id" is added to it and "remove" drops pk characters.
        mServer.serve("/pk2.html", "var id = \"key=a1b2c3\"; var lb = '" + mServer.url("/lb2?ch=") + "';")
                .serve("/lb2", "127.0.0.1:1936");
        // The key a1b2c3 after key= loses its characters at positions 1 and 3 (from zero), giving
        // abc3, and still goes out as pk=abc3; the balancer answers a bare host and port, so port
        // 1936 is used.
        player = awaitStarted(start(link("rtmphost", plain("raw", mServer.url("/pk2.html"), "key", "key=",
                "remove", "1&3", "jkip", "/lb2", "id", "7") + "$rtmp-raw=/tv/")));
        // With no useokhttp, adm-pos or plhead option the flag is false, the position keeps the -1
        // default and no header bundle is sent.
        assertPlayer(player, "rtmp://127.0.0.1:1936/tv/pk=abc3", false, -1);
        assertNull(player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS));
        assertEquals("/lb2?ch=7", mServer.lastRequest("/lb2").path);

        // A key quoted only with double quotes ends at the double quote.
        mServer.serve("/pk3.html", "var s = \"pk=Only22\";");
        player = awaitStarted(start(link("mmshe", plain("raw", mServer.url("/pk3.html"), "loadbl", mServer.url("/lb"),
                "appstr", "/app") + "$rtmp-raw=/live/")));
        assertPlayer(player, "rtmp://127.0.0.1:1935/app/live/pk=Only22", false, -1);
    }

    @Test
    public void mmshgPlaysFirstAddressOfLoadBalancer() {
        mServer.serve("/lbj", "{\"channelsList\":[{\"fmsUrl\":\"\"},{\"fmsUrl\":\"127.0.0.1:1937/app\"}]}");
        Intent player = awaitStarted(start(link("mmshg", plain("loadbl", mServer.url("/lbj"), "prefixip", "rtmpt://",
                "plhead-User-Agent", "TestAgent/1.0", "adm-pos", "0") + "$rtmp-raw=/ch5")));
        // adm-pos 0 comes through as 0, distinct from the -1 default.
        assertPlayer(player, "rtmpt://127.0.0.1:1937/app/ch5", false, 0);
        assertEquals("TestAgent/1.0", player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("User-Agent"));
    }

    @Test
    public void mmshfAndHttphostPlayM3u8LinkFoundInPage() {
        // The page links a.m3u8, a non-stream /info and b.m3u8, and names c.m3u8 as bare text
        // outside any tag.
        mServer.serve("/list.html", "<a href=\"" + mServer.url("/x/a.m3u8") + "\">a</a> <a href='" + mServer.url("/info")
                + "'>i</a> <a href=\"" + mServer.url("/x/b.m3u8") + "\">b</a> " + mServer.url("/x/c.m3u8"));
        // playingindex 1 picks b.m3u8, so the count starts at zero and runs over m3u8 links only,
        // with /info skipped.
        Intent player = awaitStarted(start(link("mmshf", plain("raw", mServer.url("/list.html"), "playingindex", "1",
                "plhead-Origin", "http://127.0.0.1", "useokhttp", "true"))));
        assertPlayer(player, mServer.url("/x/b.m3u8"), true, -1);
        assertEquals("http://127.0.0.1", player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Origin"));

        // "stretching=" gives the search term (escaped slashes read as plain); an index past the end plays the last.
        mServer.serve("/s.html", "var a = \"" + mServer.url("/h/chunklist_1.m3u8").replace("/", "\\/") + "\"; var b = '"
                + mServer.url("/h/chunklist_2.m3u8") + "'; var c = '" + mServer.url("/h/index.m3u8") + "';");
        // Only chunklist_1 and chunklist_2 contain the term, so index.m3u8 is left out; index 9 is
        // past both and the last, chunklist_2, plays.
        player = awaitStarted(start(link("httphost", plain("raw", mServer.url("/s.html"), "playingindex", "9",
                "stretching", "chunklist"))));
        assertPlayer(player, mServer.url("/h/chunklist_2.m3u8"), false, -1);
    }

    @Test
    public void mmshaFollowsPageChainAndPlaysWhatThePageReports() {
        // A three-page chain: a1 links to a2, a2 embeds player.html, and player.html calls
        // jwplayer setup with the stream expression getStream("ch").
        mServer.serve("/a1.html", "<a href=\"" + mServer.url("/a2.html") + "\">next</a>")
                .serve("/a2.html", "<iframe src=\"" + mServer.url("/player.html") + "\"></iframe>")
                .serve("/player.html", "<html><body><script>jwplayer(\"p\").setup({\"file\": getStream(\"ch\")});"
                        + "</script></body></html>");
        // searchtermforurl lists, separated by &, the link to follow on each page in turn:
        // a2.html, then player.html.
        LiveVideoLoadingActivity activity = start(link("mmsha", plain("raw", mServer.url("/a1.html"),
                "searchtermforurl", "a2.html&player.html", "vbaseurl", mServer.url("/"), "url_suffix", "?t=1",
                "plhead-Referer", "url", "useokhttp", "1", "adm-pos", "1")));
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview_live_video_player));
        assertTrue(TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
        assertEquals(mServer.url("/"), web.getLastLoadDataWithBaseURL().baseUrl);
        // The last page goes into the WebView with vbaseurl as base URL, and the expression from
        // its file entry is passed to the LIVEVIDEOLOADER interface in a script placed before
        // </body>.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(
                "<script>window.LIVEVIDEOLOADER.parseVideoLink(getStream(\"ch\"))</script></body>"));
        // Each page of the chain is requested with the page before it as Referer.
        assertEquals(mServer.url("/a1.html"), mServer.lastRequest("/a2.html").header("Referer"));
        assertEquals(mServer.url("/a2.html"), mServer.lastRequest("/player.html").header("Referer"));

        ((LiveVideoLoadingActivity.VideoPlayerJSInterface) web.getJavascriptInterface("LIVEVIDEOLOADER"))
                .parseVideoLink(mServer.url("/hls/ch.m3u8"));
        Intent player = awaitStarted(activity);
        // The interface is called directly with the stream URL the page script would pass;
        // url_suffix ?t=1 is appended to it, and the Referer is the first page of the chain.
        assertPlayer(player, mServer.url("/hls/ch.m3u8?t=1"), true, 1);
        assertEquals(mServer.url("/a1.html"), player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));
    }

    @Test
    public void mmshbAppendsTokenFromLinkOrFromTokenRequest() {
        String part1 = mServer.url("/hls/b.m3u8?token=");
        // The page holds part1 as base64 after src=", which bsstart marks as the start of the
        // value.
        mServer.serve("/b.html", "<script>\n var src = \"" + b64(part1) + "\";\n</script>");
        Intent player = awaitStarted(start(link("mmshb", plain("raw", mServer.url("/b.html"), "bsstart", "src=\"",
                "token", "abc", "plhead-Referer", "url", "adm-pos", "4"))));
        // The token option abc is appended as it is to the decoded part1.
        assertPlayer(player, part1 + "abc", false, 4);
        assertEquals(mServer.url("/b.html"), player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));

        // No token in the link: the page names a relative token URL whose base64 answer completes the stream URL.
        mServer.serve("/b2.html", "var src = \"" + b64(part1) + "\"; var tk = \"tok.php?c=1\";")
                .serve("/tok.php", "{\"t\":\"" + b64("secret") + "\"}");
        // With no token option, tknstart finds tok.php?c=1, requested relative to the page's
        // folder with the page as Referer; the reply's value between "t":" and " is base64 and is
        // decoded because tknresponseencod is 1, giving secret.
        player = awaitStarted(start(link("mmshb", plain("raw", mServer.url("/b2.html"), "bsstart", "src=\"",
                "tknstart", "tk=\"", "tknrspstart", "\"t\":\"", "tknrspend", "\"", "tknresponseencod", "1"))));
        assertPlayer(player, part1 + "secret", false, -1);
        assertEquals("/tok.php?c=1", mServer.lastRequest("/tok.php").path);
        assertEquals(mServer.url("/b2.html"), mServer.lastRequest("/tok.php").header("Referer"));
    }

    @Test
    public void mmshdInjectsDownloadedScriptIntoPage() {
        // The downloaded script holds %%funcplacehold%%, which is replaced by the page's
        // expression after src:, here $atob("xyz"), ending before the closing brace.
        mServer.serve("/s.js", "<script>LIVEVIDEOLOADER.parseVideoLink(%%funcplacehold%%);</script>")
                .serve("/d.html", "<body><script>var player = {src: $atob(\"xyz\")};</script></body>");
        LiveVideoLoadingActivity activity = start(link("mmshd", plain("raw", mServer.url("/d.html"),
                "jsdowndurl", mServer.url("/s.js"), "jsfuctionstart", "src:", "vbaseurl", mServer.url("/"),
                "useokhttp", "1")));
        WebView webView = activity.findViewById(R.id.webview_live_video_player);
        ShadowWebView web = shadowOf(webView);
        assertTrue(TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, 10000));
        ShadowWebView.LoadDataWithBaseURL loaded = web.getLastLoadDataWithBaseURL();
        assertEquals(mServer.url("/"), loaded.baseUrl);
        // The page's own URL is kept as the history URL, while vbaseurl is the base URL.
        assertEquals(mServer.url("/d.html"), loaded.historyUrl);
        assertTrue(loaded.data, loaded.data.contains(
                "<script>LIVEVIDEOLOADER.parseVideoLink($atob(\"xyz\"));</script></body>"));

        ((LiveVideoLoadingActivity.VideoPlayerJSInterface) web.getJavascriptInterface("LIVEVIDEOLOADER"))
                .parseVideoLink(mServer.url("/d/live.m3u8"));
        assertPlayer(awaitStarted(activity), mServer.url("/d/live.m3u8"), true, -1);
        // After the link is reported, the WebView is sent to about:blank.
        assertEquals("about:blank", web.getLastLoadedUrl());

        // An inline script is used again when the page is retried.
        mServer.serve("/r.html", "<body>not yet</body>");
        // js_script gives the script inline; time 2 and delay 500 allow a second attempt when the
        // first page has no src: expression.
        activity = start(link("mmshd", plain("raw", mServer.url("/r.html"), "js_script", "<script>go(%%funcplacehold%%)</script>",
                "jsfuctionstart", "src:", "vbaseurl", mServer.url("/"), "time", "2", "delay", "500")));
        assertTrue(TestSupport.idleUntil(() -> mServer.lastRequest("/r.html") != null, 5000));
        // The page changes between attempts, so finding go(f(1)) shows the inline script was used
        // again on the retry.
        mServer.serve("/r.html", "<body><script>var p = {src: f(1)};</script></body>");
        ShadowWebView retried = shadowOf((WebView) activity.findViewById(R.id.webview_live_video_player));
        assertTrue(TestSupport.idleUntil(() -> retried.getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(retried.getLastLoadDataWithBaseURL().data.contains("<script>go(f(1))</script></body>"));
    }

    @Test
    public void mmshiAndMmshjPlayM3u8RequestedByWebView() {
        String page = mServer.url("/live.html");
        // sphead-X-Test becomes an extra header of the WebView's page load, domsenable turns on
        // DOM storage, and restricted names a request the client answers itself.
        LiveVideoLoadingActivity activity = start(link("mmshi", plain("raw", page, "sphead-X-Test", "1",
                "restricted", "ads.js", "playingindex", "1", "domsenable", "1", "plhead-Referer", "url", "adm-pos", "2")));
        WebView webView = activity.findViewById(R.id.webview_live_video_player);
        assertTrue(TestSupport.idleUntil(() -> page.equals(shadowOf(webView).getLastLoadedUrl()), 10000));
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Test"));
        assertTrue(webView.getSettings().getDomStorageEnabled());
        LiveVideoWebViewClient client = (LiveVideoWebViewClient) shadowOf(webView).getWebViewClient();
        // A non-null result means the client supplied its own response instead of letting the
        // WebView fetch the URL.
        assertNotNull(client.shouldInterceptRequest(webView, mServer.url("/ads.js")));
        // a.m3u8 is the first stream request, index 0, so with playingindex 1 it starts no player;
        // the second, b.m3u8, does.
        assertNotNull(client.shouldInterceptRequest(webView, mServer.url("/a.m3u8")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.shouldInterceptRequest(webView, mServer.url("/b.m3u8"));
        Intent player = awaitStarted(activity);
        assertPlayer(player, mServer.url("/b.m3u8"), false, 2);
        assertEquals(page, player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));

        // mmshj downloads the page itself, loads it and then calls the chosen function.
        mServer.serve("/j.html", "<script>function loadA(){} function loadB(){}</script>");
        // Function names are taken between "function " and "{", giving loadA() and loadB();
        // indexoffuns 1 picks loadB, called as a javascript: URL after the page is loaded with
        // loadDataWithBaseURL.
        activity = start(link("mmshj", plain("raw", mServer.url("/j.html"), "vbaseurl", mServer.url("/"),
                "jsfuctionstart", "function ", "jsfuctionend", "{", "indexoffuns", "1", "delaycalljsfuns", "0",
                "useokhttp", "1")));
        WebView webViewJ = activity.findViewById(R.id.webview_live_video_player);
        assertTrue(TestSupport.idleUntil(() -> "javascript:loadB()".equals(shadowOf(webViewJ).getLastLoadedUrl()), 10000));
        assertEquals(mServer.url("/"), shadowOf(webViewJ).getLastLoadDataWithBaseURL().baseUrl);
        ((LiveVideoWebViewClient) shadowOf(webViewJ).getWebViewClient())
                .shouldInterceptRequest(webViewJ, mServer.url("/j/live.m3u8"));
        // A stream request from the page then plays as it does for mmshi.
        assertPlayer(awaitStarted(activity), mServer.url("/j/live.m3u8"), true, -1);
    }

    @Test
    public void mmshiPlaysLinkFromProperDomainOnceRetriesRunOut() {
        // urldomain /good/ names the part a stream URL must contain to be played.
        LiveVideoLoadingActivity activity = start(link("mmshi", plain("raw", mServer.url("/live.html"),
                "urldomain", "/good/", "time", "1")));
        WebView webView = activity.findViewById(R.id.webview_live_video_player);
        // Waits until the WebView has a LiveVideoWebViewClient, so the reference kept below is the
        // first client and the reload can be told apart by identity.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(webView).getWebViewClient() instanceof LiveVideoWebViewClient, 10000));
        LiveVideoWebViewClient first = (LiveVideoWebViewClient) shadowOf(webView).getWebViewClient();
        first.shouldInterceptRequest(webView, mServer.url("/bad/a.m3u8"));
        // The wrong domain reloads the page with a new client; its link from the proper domain plays.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(webView).getWebViewClient() != first, 10000));
        ((LiveVideoWebViewClient) shadowOf(webView).getWebViewClient()).shouldInterceptRequest(webView, mServer.url("/good/a.m3u8"));
        assertPlayer(awaitStarted(activity), mServer.url("/good/a.m3u8"), false, -1);
    }

    @Test
    public void linkResolvedWhileAwayGetsUrlSuffixOnceOnReturn() {
        mServer.serve("/w.html", "src=\"" + mServer.url("/wait.m3u8") + "\"");
        // The gate holds the page reply until after the activity is paused, so the link is found
        // while the screen is away.
        CountDownLatch gate = mServer.gate = new CountDownLatch(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoLoadingActivity.class).putExtra("name", "News 24")
                .putExtra("data_url", link("mmshf", plain("raw", mServer.url("/w.html"), "url_suffix", "?from=bar")));
        ActivityController<LiveVideoLoadingActivity> controller = Robolectric.buildActivity(LiveVideoLoadingActivity.class, intent).setup();
        controller.pause();
        gate.countDown();
        TestSupport.idle(1000);
        // While paused, the resolved link starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        // On resume the player starts with ?from=bar added exactly once.
        assertPlayer(awaitStarted(controller.get()), mServer.url("/wait.m3u8?from=bar"), false, -1);
    }

    @Test
    public void mmshhPlaysDirectLink() {
        String stream = mServer.url("/direct.m3u8");
        Intent player = awaitStarted(start(link("mmshh", plain("raw", stream, "plhead-Referer", "url",
                "useokhttp", "1", "adm-pos", "3"))));
        assertPlayer(player, stream, true, 3);
        assertEquals(stream, player.getBundleExtra(StartActivityUtility.PLAYER_HEADERS).getString("Referer"));

        // A link given only as the intent's data plays as well.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link("mmshh", plain("raw", stream))))
                .setClass(RuntimeEnvironment.getApplication(), LiveVideoLoadingActivity.class);
        // The link arrives only as the intent's data, with no data_url or name extra, and still
        // plays.
        assertPlayer(awaitStarted(Robolectric.buildActivity(LiveVideoLoadingActivity.class, view).setup().get()), stream, false, -1);
    }

    @Test
    public void otherMmshLinkOpensInstalledExternalPlayerOrInstallDialog() {
        // The players_supported preference lists the external player packages and the store URL
        // base used to install them.
        VideoPlayerApplication.storeInDefaultPref("players_supported",
                "{\"dplayers\":[\"com.example.extplayer\"],\"mbase\":\"market://details?id=\"}");
        String url = "mmshx://live/channel9";
        LiveVideoLoadingActivity activity = start(url);
        // The package is not installed, so the mmshx scheme raises the install dialog; its
        // positive button opens mbase followed by the package name.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("External player required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = awaitStarted(activity);
        assertEquals(Uri.parse("market://details?id=com.example.extplayer"), store.getData());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.extplayer";
        // Once the shadow package manager holds the package, the same link goes straight to it as
        // a VIEW intent on the original URL.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent external = shadowOf(start(url)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("com.example.extplayer", external.getPackage());
        assertEquals(Uri.parse(url), external.getData());
    }

    @Test
    public void intentWithoutDataUrlIsForwardedToPlayer() {
        // No data_url extra: the intent's action and data go to PlayerActivity along with the
        // name, and the loading activity finishes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mServer.url("/movie.mp4")))
                .setClass(RuntimeEnvironment.getApplication(), LiveVideoLoadingActivity.class).putExtra("name", "Movie");
        LiveVideoLoadingActivity activity = Robolectric.buildActivity(LiveVideoLoadingActivity.class, intent).setup().get();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.parse(mServer.url("/movie.mp4")), player.getData());
        assertEquals("Movie", player.getStringExtra("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachablePageShowsErrorDialogAndRetryStartsAgain() {
        // /gone.html is not served at first, so the load fails and the error dialog shows.
        LiveVideoLoadingActivity activity = start(link("mmshf", plain("raw", mServer.url("/gone.html"))));
        AlertDialog dialog = awaitDialog();
        assertEquals("Cannot play video", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Sorry, Video cannot be loaded this time. Please retry",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Serving the page before Retry lets the second attempt succeed; two requests for
        // /gone.html show Retry started exactly one more load.
        mServer.serve("/gone.html", "src=\"" + mServer.url("/back.m3u8") + "\"");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPlayer(awaitStarted(activity), mServer.url("/back.m3u8"), false, -1);
        assertEquals(2, mServer.requests.stream().filter(r -> r.path.equals("/gone.html")).count());
    }

    @Test
    public void countryBlockedPageShowsBlockedMessageAfterRetries() {
        // The text contains "blocked" and "government", the words Utility.isGovBlockedUrl looks
        // for, and both attempts allowed by time 2 are made before the blocked dialog.
        mServer.serve("/blocked.html", "<h1>This channel is blocked in your country by government order</h1>");
        start(link("mmshf", plain("raw", mServer.url("/blocked.html"), "time", "2", "delay", "10")));
        AlertDialog dialog = awaitDialog();
        assertEquals("Not available in your country",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(2, mServer.requests.stream().filter(r -> r.path.equals("/blocked.html")).count());
    }

    // --- helpers ---

    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        // Swaps a static field by reflection and returns its old value, which setUp uses to stop
        // the previous request queue.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** "$http-key=value" text as LiveVideoPlayerUrlUtility reads it. */
    private static String plain(String... keyValues) {
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // plain("time", "2", "delay", "10") gives "$http-time=2$http-delay=10".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            text.append("$http-").append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        return text.toString();
    }

    /** The data_url for plain text: the inverse of isProperVideoUrl after a prefix clearUrl drops. */
    private static String link(String scheme, String plain) {
        int length = plain.length();
        char[] encoded = new char[length];
        for (int k = 0; k < length; k++) {
            // Even k take characters from the middle onward and odd k from just before the middle
            // backward, each shifted up by 3; for "abcd" the order is c, b, d, a, giving "fegd".
            int at = k % 2 == 0 ? length / 2 + k / 2 : length / 2 - 1 - k / 2;
            encoded[k] = (char) (plain.charAt(at) + 3);
        }
        // The "live/" after the scheme is the prefix clearUrl is expected to drop, as the
        // assertion below checks.
        String url = scheme + "://live/" + new String(encoded);
        // Checking the round trip here makes a change in the decoder fail while the link is built,
        // naming the plain text that no longer comes back.
        assertEquals(plain, LiveVideoLinkDecoderUtility.isProperVideoUrl(LiveVideoLinkDecoderUtility.clearUrl(url)));
        return url;
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private static LiveVideoLoadingActivity start(String dataUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoLoadingActivity.class)
                .putExtra("name", "News 24").putExtra("data_url", dataUrl);
        return Robolectric.buildActivity(LiveVideoLoadingActivity.class, intent).setup().get();
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent, since getNextStartedActivity takes it off the
        // queue and a later call would not return it again.
        TestSupport.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertNotNull("no activity started", started[0]);
        return started[0];
    }

    private static AlertDialog awaitDialog() {
        // Waits for a dialog that is both an AlertDialog and showing.
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertPlayer(Intent player, String url, boolean okHttp, int bannerPos) {
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(url, player.getStringExtra("data_url"));
        // The default is the opposite of okHttp, so a missing extra fails whichever value is
        // expected.
        assertEquals(okHttp, player.getBooleanExtra(StartActivityUtility.IS_USE_OK_HTTP_LIBRARY, !okHttp));
        // A missing banner extra reads as -1, which matches the tests that set no adm-pos.
        assertEquals(bannerPos, player.getIntExtra("INTENT_EXTRA_BANNER_AD_POS", -1));
    }
}
