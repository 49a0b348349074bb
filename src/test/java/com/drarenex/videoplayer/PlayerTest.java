/*
 * Drives PlayerActivity end to end on Robolectric. Each test builds an intent through the app's
 * StartActivityUtility from a plain launcher activity. play() then takes that intent and starts
 * the player, and the test pumps the main looper through TestSupport until the ExoPlayer reaches
 * the expected state. Inputs are generated silent WAV files, written into a Movies folder on
 * external storage, served by TestSupport's local HTTP server, or pushed raw over a loopback
 * socket. Audio that is actually rendered is counted through a Robolectric audio-track listener,
 * so elapsed playback can be checked in milliseconds.
 */
package com.drarenex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.drarenex.videoplayer.player.entity.PhoneVideoFileData;
import com.drarenex.videoplayer.player.entity.VideoCollectionData;
import com.drarenex.videoplayer.player.utils.PhoneVideoResumeUtility;
import com.drarenex.videoplayer.utils.Settings;
import com.drarenex.videoplayer.utils.StartActivityUtility;
import com.drarenex.videoplayer.utils.UserAgentUtility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PlayerActivity started with the intents the app builds: local folders with subtitles and resume
 * positions, HTTP and HLS streams with their headers, rtmp:// streams, the orientation setting and
 * playback errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Holds every PlayerActivity started by play(). tearDown pauses, stops and destroys each one,
     * so a test that destroys one early must first remove it from this list.
     */
    private final ArrayList<ActivityController<PlayerActivity>> mControllers = new ArrayList<>();
    /** Bytes of audio the player wrote to the audio output. */
    private final AtomicInteger mAudioBytes = new AtomicInteger();
    /**
     * Registered on the static ShadowAudioTrack in setUp and removed in tearDown, because that
     * listener list outlives a single test. Each write adds its byte count, which heardMillis
     * turns into milliseconds and resets.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mAudioListener =
            (track, audio, format) -> mAudioBytes.addAndGet(audio.length);
    private Activity mLauncher;
    private File mFolder;

    @Before
    public void setUp() {
        // The static settings and the static current resume item survive between tests in the same
        // process, so both are reset before anything reads them.
        Settings.clear();
        PhoneVideoResumeUtility.smCurMediaItem = null;
        // A bare activity to launch from; its shadow records the intents the app code starts.
        mLauncher = Robolectric.buildActivity(Activity.class).setup().get();
        mFolder = new File(Environment.getExternalStorageDirectory(), "Movies");
        ShadowAudioTrack.addAudioDataListener(mAudioListener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(mAudioListener);
        for (ActivityController<PlayerActivity> controller : mControllers) {
            // Takes each still-open player through the rest of its lifecycle so none keeps running
            // into the next test.
            controller.pause().stop().destroy();
        }
    }

    /** A mono 16-bit 8 kHz WAV of the given length, which ExoPlayer's WavExtractor plays. */
    private static byte[] wav(int millis) {
        // 8 kHz mono at 2 bytes a sample is 16 bytes per millisecond, so 400 ms gives 6400 data
        // bytes after the 44-byte header.
        int dataSize = 8 * millis * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF chunk size is the file length minus 8 (36 + data). It is followed by a 16-byte
        // PCM fmt chunk (format 1, one channel, 8000 Hz, 16000 bytes/s, block align 2, 16 bits)
        // and then the data chunk length. The samples stay zero as allocated.
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        return buffer.array();
    }

    private PhoneVideoFileData video(String name, int millis, String subtitlePath) throws Exception {
        // Writes the WAV under Movies and builds the entity from the real file's path, size and
        // modification time, so the entry matches what is on disk.
        File file = TestSupport.writeFile(mFolder, name, wav(millis));
        return new PhoneVideoFileData(name, file.getPath(), mFolder.getPath(), subtitlePath, file.length(),
                file.lastModified());
    }

    /** Starts PlayerActivity with the intent the app's own code started. */
    private SimpleExoPlayer play() {
        // Takes the next recorded started intent off the shadow. Each launch needs exactly one
        // play(), or a later call sees a stale or missing intent.
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the player exists by the time the
        // view is read.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        mControllers.add(controller);
        return (SimpleExoPlayer) ((PlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
    }

    private SimpleExoPlayer playFolder(ArrayList<PhoneVideoFileData> videos, int position) {
        // Launches through the same utility the app uses for a folder item, passing the item, its
        // index and the whole folder as its collection.
        StartActivityUtility.startPlayerActivity(mLauncher, videos.get(position), position,
                new VideoCollectionData("Movies", videos, 0));
        return play();
    }


    private static Bundle headers() {
        Bundle headers = new Bundle();
        headers.putString("Referer", "http://127.0.0.1/page");
        headers.putString("User-Agent", "PlayerTestAgent/1.0");
        return headers;
    }

    @Test
    public void localVideoPlaysAndTheNextOfItsFolderFollows() throws Exception {
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>();
        videos.add(video("a.wav", 400, null));
        videos.add(video("b.wav", 400, null));
        SimpleExoPlayer player = playFolder(videos, 0);

        // READY on window 0 shows the first file loaded. Reaching window 1 without any seek shows
        // the folder was queued as a playlist and the first 400 ms played through.
        assertTrue(TestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY, 10000));
        assertEquals(0, player.getCurrentWindowIndex());
        assertTrue(TestSupport.idleUntil(() -> player.getCurrentWindowIndex() == 1, 15000));
        assertEquals(Uri.fromFile(new File(videos.get(1).getPath())),
                player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(TestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 15000));
    }

    @Test
    public void subtitleOfTheVideoIsShown() throws Exception {
        File srt = TestSupport.writeFile(mFolder, "a.srt",
                "1\n00:00:00,000 --> 00:01:00,000\nHello subtitle\n\n".getBytes(StandardCharsets.UTF_8));
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>();
        videos.add(video("a.wav", 3000, srt.getPath()));
        SimpleExoPlayer player = playFolder(videos, 0);

        // the subtitle file is merged in as a selected text track beside the audio
        assertTrue(TestSupport.idleUntil(() -> player.getCurrentTrackGroups().length == 2, 10000));
        assertEquals(MimeTypes.APPLICATION_SUBRIP, player.getCurrentTrackGroups().get(1).getFormat(0).sampleMimeType);
        TrackSelection text = null;
        // Scans the renderers for the text one. Its current selection must hold the SubRip format,
        // which shows the track is chosen and not just present.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                text = player.getCurrentTrackSelections().get(i);
            }
        }
        assertNotNull(text);
        assertEquals(MimeTypes.APPLICATION_SUBRIP, text.getFormat(0).sampleMimeType);
    }

    /** Milliseconds of audio the player writes to the audio output until the video ends. */
    private long heardMillis(SimpleExoPlayer player) {
        assertTrue(TestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 15000));
        // The WAV format's 16000 bytes per second is 16 bytes per ms. getAndSet also zeroes the
        // counter for the next measurement.
        return mAudioBytes.getAndSet(0) / 16;
    }

    @Test
    public void savedPositionIsResumedAndPlayFromStartStartsAtZero() throws Exception {
        ArrayList<PhoneVideoFileData> videos = new ArrayList<>();
        videos.add(video("long.wav", 5000, null));
        String path = videos.get(0).getPath();
        // the user pauses at 3 s and leaves the player
        SimpleExoPlayer first = playFolder(videos, 0);
        first.setPlayWhenReady(false);
        first.seekTo(3000);
        TestSupport.idle(200);
        // Removed from the list before destroying so tearDown does not destroy it a second time.
        // The position is read after destruction, when it has been saved.
        mControllers.remove(0).pause().stop().destroy();
        assertEquals(3000, PhoneVideoResumeUtility.getResumePos(path));

        // Drops the audio counted while the first player was open.
        mAudioBytes.set(0);
        SimpleExoPlayer resumed = playFolder(videos, 0);
        long heard = heardMillis(resumed);
        // Starting from 3000 of 5000 ms, only the remaining 2000 ms should be heard, within 300
        // ms.
        assertEquals(2000, heard, 300);

        // "Play from start" in the video's popup
        PhoneVideoResumeUtility.removeResumePos(path);
        SimpleExoPlayer fromStart = playFolder(videos, 0);
        heard = heardMillis(fromStart);
        // With the saved position removed, the whole 5000 ms plays.
        assertEquals(5000, heard, 300);
    }

    private void assertStreamRequestedWithHeaders(boolean useOkHttp) throws Exception {
        try (TestSupport.Server server = TestSupport.startServer()) {
            server.serve("/clip.wav", "audio/wav", wav(500));
            // The playlist names one relative segment, seg0.ts, which the server never serves. Its
            // 404 request is still recorded, and that is all the header check needs.
            server.serve("/live.m3u8", "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\nseg0.ts\n#EXT-X-ENDLIST\n"
                            .getBytes(StandardCharsets.UTF_8));
            StartActivityUtility.launchPlayer(mLauncher, server.url("/clip.wav"), headers(), useOkHttp, -1);
            SimpleExoPlayer player = play();
            // A 500 ms clip may already have ended when the looper is checked, so either state
            // counts as loaded.
            assertTrue(TestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_READY
                    || player.getPlaybackState() == Player.STATE_ENDED, 10000));
            StartActivityUtility.launchPlayer(mLauncher, server.url("/live.m3u8"), headers(), useOkHttp, -1);
            play();
            // Waiting for the segment request proves the playlist was parsed and its segment was
            // asked for.
            assertTrue(TestSupport.idleUntil(() -> server.lastRequest("/seg0.ts") != null, 10000));
            // All three requests (the file, the playlist and the segment) must carry both custom
            // headers. lastRequest matches by path prefix.
            for (String path : new String[]{"/clip.wav", "/live.m3u8", "/seg0.ts"}) {
                TestSupport.Served request = server.lastRequest(path);
                assertEquals("http://127.0.0.1/page", request.header("Referer"));
                assertEquals("PlayerTestAgent/1.0", request.header("User-Agent"));
                if (useOkHttp) {
                    // OkHttp asks for gzip itself
                    assertEquals("gzip", request.header("Accept-Encoding"));
                }
            }
        }
    }

    @Test
    public void httpFileAndHlsAreRequestedWithTheHeaderBundle() throws Exception {
        assertStreamRequestedWithHeaders(false);
    }

    @Test
    public void httpFileAndHlsAreRequestedWithTheHeaderBundleThroughOkHttp() throws Exception {
        assertStreamRequestedWithHeaders(true);
    }

    @Test
    public void rtmpStreamIsReadThroughRtmpClient() throws Exception {
        AtomicInteger accepted = new AtomicInteger();
        // Port 0 picks a free port, and binding to loopback keeps the listener local.
        try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread thread = new Thread(() -> {
                // Writes the raw WAV bytes to the first connection and closes it. Any failure here
                // is ignored, leaving the assertions below to reveal it.
                try (Socket socket = serverSocket.accept(); OutputStream out = socket.getOutputStream()) {
                    accepted.incrementAndGet();
                    out.write(wav(500));
                } catch (Exception ignored) {
                }
            });
            thread.start();
            StartActivityUtility.launchPlayer(mLauncher, "rtmp://127.0.0.1:" + serverSocket.getLocalPort() + "/live/stream",
                    null, false, -1);
            SimpleExoPlayer player = play();
            assertTrue(TestSupport.idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 15000));
            // Expects exactly one connection, and the 500 ms clip played to within 100 ms.
            assertEquals(1, accepted.get());
            assertEquals(500, player.getContentPosition(), 100);
        }
    }

    @Test
    public void orientationSettingIsApplied() throws Exception {
        // "2" is the stored value the settings list maps to Landscape, as SettingsRateTest checks.
        Settings.updateScreenRotation("2");
        // Nothing on port 1 is expected to play; only the requested orientation is checked, so the
        // stream never needs to load.
        StartActivityUtility.launchPlayer(mLauncher, "http://127.0.0.1:1/none.wav", null, false, -1);
        play();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mControllers.get(0).get().getRequestedOrientation());
    }

    @Test
    public void failingUrlShowsTheError() throws Exception {
        try (TestSupport.Server server = TestSupport.startServer()) {
            // Nothing is registered on the server, so this path gets a 404.
            StartActivityUtility.launchPlayer(mLauncher, server.url("/missing.mp4"), null, false, -1);
            play();
            String message = RuntimeEnvironment.getApplication().getString(R.string.unknown_error_while_playing);
            // The toast alone could come from any failure; the request assertion below shows the
            // server was actually reached and answered.
            assertTrue(TestSupport.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertNotNull(server.lastRequest("/missing.mp4"));
        }
    }
}
