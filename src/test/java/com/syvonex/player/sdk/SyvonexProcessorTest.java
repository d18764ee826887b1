/*
 * Robolectric tests for playback through SyvonexProcessor and for the tracker, renderer and player
 * view around it. Before each test a local HTTP server starts serving a bundled clip. A registered
 * fake decoder stands in for hardware, and an OnPlayerReadyListener appends each callback as a
 * string to events, which the assertions read in order. The playback tests keep one order of
 * calls: install the decoder, build the processor, start it, drive the main looper until an event
 * appears, then stop it. The last three tests build their objects directly and use neither the
 * server nor a decoder.
 */
package com.syvonex.player.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View.MeasureSpec;

import app.analytics.PlayTimeTracker;
import app.analytics.RecordingRenderer;
import app.analytics.VideoPlayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyvonexProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the player listener and the analytics listener; JUnit makes a new test instance
     * per method, so each test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();
    private HttpServer server;

    @Before
    public void serveClip() throws Exception {
        byte[] clip;
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            // Read once, so every request is answered from memory with the same bytes.
            clip = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which buildProcessor reads back into the clip
        // URL; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Answers every request with status 200 and the whole clip, ignoring any request
            // headers such as a range.
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for exchanges still open.
        server.stop(0);
    }

    /** Built as the player screen builds it: on a laid-out SyvonexPlayer with its texture ready. */
    private SyvonexProcessor buildProcessor() {
        SyvonexPlayer player = new SyvonexPlayer(context);
        player.layout(0, 0, 320, 180);
        // The texture is set on the view but, unlike Device.giveTexture, the platform listener is
        // not told of it.
        player.getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        OnPlayerReadyListener listener = new OnPlayerReadyListener() {
            public void onPlayerReady() { events.add("ready"); }
            public void onError(Exception e) { events.add("error"); }
            public void onPlayerCreated(SimpleExoPlayer p) { events.add("created"); }
            public void onPlayerStateChanged(int state) { events.add("state " + state); }
            public void onPlayerReleased() { events.add("released"); }
        };
        // Points HD mode at the local server's clip; the URL carries the port chosen when the
        // server was created.
        return new SyvonexProcessor.Builder(context).player(player).listener(listener).mode(PlayMode.HD)
                .info(PlayMode.HD, Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4"), true, null)
                .build();
    }

    private void playUntil(String event) throws InterruptedException {
        // Each round runs 10 ms of main-looper time, then sleeps 5 ms of real time so the player's
        // own threads can load and decode. There are at most 1000 rounds, so at least 5 s of real
        // waiting. Reaching the limit fails nothing here; the caller's assertions do.
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    @Test
    public void playsAClipFromTheServerAndReportsReadyAndStates() throws Exception {
        Device.installDecoder(false);
        SyvonexProcessor processor = buildProcessor();
        processor.start();
        playUntil("ready");
        // Buffering is reported on prepare and again when playback is asked for.
        assertEquals(List.of("created", "state " + Player.STATE_BUFFERING, "state " + Player.STATE_BUFFERING,
                "state " + Player.STATE_READY, "ready"), events.subList(0, 5));
        processor.stop();
    }

    @Test
    public void aDecoderThatFailsReachesOnErrorWithItsMessage() throws Exception {
        // With the broken decoder its configure throws, so playback should end in onError rather
        // than ready.
        Device.installDecoder(true);
        SyvonexProcessor processor = buildProcessor();
        processor.start();
        playUntil("error");
        assertTrue(events.contains("error"));
        // The toast must name the decoder registered under Device.DECODER.
        assertEquals("Unable to instantiate decoder " + Device.DECODER, ShadowToast.getTextOfLatestToast());
        processor.stop();
    }

    @Test
    public void aSurfaceSetWhileThePlayerExistsIsDrawnToOnPlay() throws Exception {
        Device.installDecoder(false);
        SyvonexProcessor processor = buildProcessor();
        processor.start();
        playUntil("ready");
        // Reads the private player field by name, so renaming that field breaks this test.
        Field field = SyvonexProcessor.class.getDeclaredField("player");
        field.setAccessible(true);
        VideoPlayer player = (VideoPlayer) field.get(processor);
        // A fresh surface, distinct from the view's own, so the identity check in the listener
        // counts only frames drawn to it.
        Surface surface = new Surface(new SurfaceTexture(0));
        processor.addAnalyticsListener(new AnalyticsListener() {
            public void onRenderedFirstFrame(EventTime time, Object output, long renderTimeMs) {
                if (output == surface) events.add("drawn");
            }
        });
        // The surface is swapped while the player already exists, then play is asked for again.
        player.setSurface(surface);
        player.play();
        playUntil("drawn");
        assertTrue(events.contains("drawn"));
        processor.stop();
    }

    @Test
    public void watchTimeAddsUpOverPausesShorterThanATick() throws Exception {
        // The tracker reads the wall clock: two sessions of 0.6 s, each shorter than a tick.
        PlayTimeTracker tracker = new PlayTimeTracker(10);
        // Each pass is one start-sleep-pause session of about 600 ms, about 1.2 s in all, so a
        // result of at least 1 second shows both sessions were kept rather than each dropped as
        // too short.
        for (int i = 0; i < 2; i++) {
            tracker.start(PlayMode.HD);
            Thread.sleep(600);
            tracker.pause();
        }
        assertTrue(tracker.getElapsedSeconds(PlayMode.HD) >= 1);
    }

    @Test
    public void aReleaseAskedWithNoRecordingGoingLetsTheRenderThreadFinish() throws Exception {
        RecordingRenderer renderer = new RecordingRenderer(null, 320, 180, null);
        renderer.attachFinishListener(() -> events.add("finished"));
        // The release is asked for before the thread starts, so the renderer's run finds it
        // already pending.
        renderer.requestRelease();
        Thread thread = new Thread(renderer);
        // A daemon thread cannot keep the JVM alive if run never returns, and join waits at most 5
        // s.
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        // The list must hold exactly one entry: the finish callback, fired once.
        assertEquals(List.of("finished"), events);
    }

    @Test
    public void aResizeWithTheListenerClearedIsLeftToTheView() {
        SyvonexPlayer player = new SyvonexPlayer(context);
        // With the surface texture listener cleared, measuring and laying out at exactly 320 by
        // 180 must still give the texture view the full 320 pixel width.
        player.setSurfaceTextureListener(null);
        player.getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        player.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(180, MeasureSpec.EXACTLY));
        player.layout(0, 0, 320, 180);
        assertEquals(320, player.getTextureView().getWidth());
    }
}
