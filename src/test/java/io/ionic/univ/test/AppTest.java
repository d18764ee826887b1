/*
 * Runs the app's main flows end to end under Robolectric. Each test starts a fresh backend serving
 * the sample media, points syvonex.baseUrl at it and builds MainActivity. open() then sends the
 * web layer's callPlayer message over the bridge and follows the started intent into a playing
 * PlayerActivity. Assertions read views, the action bar, orientation, toasts, the bridge's last
 * JavaScript answer and, for clips, the backend's HTTP API.
 */
package io.ionic.univ.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syvonex.backend.Backend;
import com.syvonex.player.sdk.Device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, from MainActivity and the bridge as in the start, with the sample video. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Backend backend;
    private MainActivity main;
    private JSONObject options;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the system pick a free port, so the real one is read back from
        // backend.port() and baseUrl() wherever it is needed.
        backend = Backend.start(0, new File("../stubs/sample/media"));
        System.setProperty("syvonex.baseUrl", backend.baseUrl());
        Device.installDecoder(false);
        // The sample JSON names port 8765, the fixed port Start uses, and rewriting it points the
        // video URLs at this test's backend, as the HD URI check shows.
        options = new JSONObject(new String(Files.readAllBytes(Paths.get("../stubs/sample/video.json")))
                .replace("127.0.0.1:8765", "127.0.0.1:" + backend.port()));
        // setup() takes MainActivity through create, start and resume, so the bridge and its
        // plugins exist before any test touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        System.clearProperty("syvonex.baseUrl");
        backend.stop();
    }

    private ActivityController<PlayerActivity> open() throws Exception {
        Start.callPlayer(main, options.toString());
        // getNextStartedActivity takes the intent off the recorded queue, so each open() sees the
        // player it just asked for.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Start.open(intent);
        // Waits up to 100 rounds of play(100), about 10 s of looper time, for playback; if it
        // never starts, the controller is returned anyway.
        for (int i = 0; i < 100 && !Start.screen(player.get()).isPlaying(); i++) play(100);
        return player;
    }

    private static View view(ActivityController<PlayerActivity> player, int id) {
        return player.get().findViewById(id);
    }

    @Test
    public void theBridgeRegistersBothPlugins() {
        assertNotNull(main.getBridge().getPlugin("PxCustomAdapter"));
        assertNotNull(main.getBridge().getPlugin("FacebookLogin"));
    }

    @Test
    public void callPlayerStartsThePlayerWithTheVideosExtras() throws Exception {
        Start.callPlayer(main, options.toString());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sample-token", intent.getStringExtra("EXTRA_TOKEN"));
        assertEquals("Sample match", intent.getStringExtra("EXTRA_PLAYER_TITLE"));
        assertEquals(backend.baseUrl() + "media/hls/match.m3u8", intent.getStringExtra("EXTRA_PLAYER_HD_URI"));
        assertEquals("30", intent.getStringExtra("EXTRA_MID_TIME"));
        assertEquals("event-1", intent.getStringExtra("EXTRA_PLAYER_ID"));
    }

    @Test
    public void aMessageWithoutVideoIsRejectedAndStartsNoPlayer() throws Exception {
        options.remove("video");
        String answer = Start.callPlayer(main, options.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(answer, answer.contains("\"success\":false"));
    }

    @Test
    public void portraitShowsTheExtraItemsAndLandscapeHidesThemWithTheActionBar() throws Exception {
        ActivityController<PlayerActivity> player = open();
        assertEquals("Sample match", player.get().getTitle());
        assertEquals(View.VISIBLE, view(player, R.id.additional_items).getVisibility());
        assertTrue(player.get().getSupportActionBar().isShowing());
        player.configurationChange(landscape());
        assertEquals(View.GONE, view(player, R.id.additional_items).getVisibility());
        assertFalse(player.get().getSupportActionBar().isShowing());
    }

    @Test
    public void theLandscapeCloseButtonAnswersTheWebLayerAndGoesBack() throws Exception {
        ActivityController<PlayerActivity> player = open();
        player.configurationChange(landscape());
        // Start.run lets the looper and background threads settle after the rotation, and again
        // after the click so the close answer reaches the web view.
        Start.run(200);
        view(player, com.syvonex.playerui.R.id.back_button).performClick();
        Start.run(200);
        assertTrue(Start.webAnswer(main), Start.webAnswer(main).contains("\"data\":{\"value\":\"Close\"}"));
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void theFullscreenButtonForcesLandscape() throws Exception {
        ActivityController<PlayerActivity> player = open();
        view(player, com.syvonex.playerui.R.id.min_max).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.get().getRequestedOrientation());
    }

    /** The controls that the two configurations set apart show in landscape, where the player is maximized. */
    @Test
    public void premiumOffersTheMenuAndCommonTheClipButton() throws Exception {
        ActivityController<PlayerActivity> premium = open();
        premium.configurationChange(landscape());
        assertEquals(View.VISIBLE, view(premium, com.syvonex.playerui.R.id.menu_icon).getVisibility());
        assertNotEquals(View.VISIBLE, view(premium, com.syvonex.playerui.R.id.menu_cut_clip).getVisibility());
        // The first player is torn down before the second opens, so only one PlayerActivity is
        // alive during the second set of checks.
        premium.pause().stop().destroy();
        options.put("token", "tokenfalse");
        ActivityController<PlayerActivity> common = open();
        common.configurationChange(landscape());
        assertNotEquals(View.VISIBLE, view(common, com.syvonex.playerui.R.id.menu_icon).getVisibility());
        assertEquals(View.VISIBLE, view(common, com.syvonex.playerui.R.id.menu_cut_clip).getVisibility());
    }

    @Test
    public void aClipCutOnThePlayerScreenShowsItsMessage() throws Exception {
        options.put("token", "tokenfalse");
        ActivityController<PlayerActivity> player = open();
        player.configurationChange(landscape());
        // Opens the clip cutter, then starts recording, lets about 3 s of looper time pass and
        // stops it.
        view(player, com.syvonex.playerui.R.id.menu_cut_clip).performClick();
        view(player, com.syvonex.playerui.R.id.start_stop_recording).performClick();
        play(3000);
        view(player, com.syvonex.playerui.R.id.start_stop_recording).performClick();
        // The screen polls the new clip every 10 s until the server has it done.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) play(500);
        // The loop above allows up to 300 × 500 ms, 150 s of looper time, which is about 15 polls.
        assertEquals("Clip creation finished", ShadowToast.getTextOfLatestToast());
        // Checks the server side too: the first clip the backend lists must have status created.
        assertEquals("created", clips().get(0).getAsJsonObject().get("status").getAsString());
    }

    /** The clips that the replacement holds for the sample event, asked for as the app's services ask. */
    private JsonArray clips() throws IOException {
        // Asks for the first ten clips of event-1, sending the test's token and the production
        // project id from the core resources.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "v1/clips?targetId=event-1&limit=10&offset=0").openConnection();
        connection.setRequestProperty("Authorization", "tokenfalse");
        connection.setRequestProperty("X-projectid", main.getString(com.syvonex.core.R.string.syvonex_sdk_project_id_prod));
        try (InputStream in = connection.getInputStream()) {
            // Reads the body as UTF-8 and takes data.result, the array the backend wraps its clips
            // in; try-with-resources closes the stream.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("result");
        }
    }

    /** A device writes the stopped player's state to a Parcel when the app goes to the background. */
    @Test
    public void thePlayersSavedStateGoesThroughAParcelWithTheTenant() throws Exception {
        ActivityController<PlayerActivity> player = open();
        Bundle state = new Bundle();
        // pause and stop come before saveInstanceState as on a device, and the activity is
        // destroyed before the Bundle is restored.
        player.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel, since reading starts at the current position, which writing left at
        // the end.
        parcel.setDataPosition(0);
        // Unmarshals with the test's class loader so any app Parcelable classes inside the Bundle
        // can be resolved.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        // A new PlayerActivity built from the same intent and the restored state; the tenant must
        // survive the round trip.
        ActivityController<PlayerActivity> again = Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup(restored);
        assertEquals("sample-tenant", Start.screen(again.get()).getInfoContainer().getAnalyticsDataSource().getTenant());
    }

    @Test
    public void theScreenAsksTheActivityToFinish() throws Exception {
        ActivityController<PlayerActivity> player = open();
        Start.screen(player.get()).getFinishListener().onFinishRequested();
        assertTrue(player.get().isFinishing());
    }

    /** Lets the clock run faster than the wall clock, with time for the player's own threads. */
    private static void play(long millis) throws InterruptedException {
        // Each step gives the looper 20 ms but sleeps only 2 ms, so play(100) is five steps, and
        // play(30) rounds up to two steps, 40 ms.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    private static Configuration landscape() {
        // The +land qualifier changes the application's resources, so the returned configuration
        // is landscape and later lookups in the test see landscape too.
        RuntimeEnvironment.setQualifiers("+land");
        return RuntimeEnvironment.getApplication().getResources().getConfiguration();
    }
}
