/*
 * Runs one player screen per test in a Robolectric activity against a local backend, with a
 * simulated clock that the tests advance. The constructor copies the media, starts the backend and
 * points environment, session, decoder and Mixpanel at it; show or open then hosts a screen. play,
 * until, tap and click move time and input forward, while get, post and mixpanelEvents read
 * results back. close shuts the activity first, then clears the base URL, the session and the
 * backend.
 */
package com.syvonex.playerui;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonex.backend.Backend;
import com.syvonex.clipping.model.EventClip;
import com.syvonex.core.auth.Auth;
import com.syvonex.core.environment.BackendEnvironment;
import com.syvonex.core.environment.SyvonexEnvironment;
import com.syvonex.core.model.Failure;
import com.syvonex.player.sdk.Device;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import com.mixpanel.android.mpmetrics.MPConfig;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A player screen made by PlayerUIFactory.createPlayer in a host activity, against the backend
 * replacement on 127.0.0.1, which serves the test media; the device's H.264 decoder is a
 * pass-through codec. What the host's listeners are told goes to {@link #told}.
 */
final class ScreenHost implements AutoCloseable {
    /**
     * Milliseconds of looper clock per step; all waiting is done in steps of this size.
     */
    private static final long STEP = 20;
    final Backend backend;
    /**
     * Filled by the finish and clipping listeners set in show, in the order they fire.
     */
    final List<String> told = new ArrayList<>();
    PlayerFragmentImpl fragment;
    private ActivityController<AppCompatActivity> controller;
    /**
     * Set once the activity has been paused and stopped, so close does not stop it a second time.
     */
    private boolean stopped;

    ScreenHost(File media) throws Exception {
        for (String name : new String[]{"long.mp4", "clip.mp4"}) {
            // Test media ship as classpath resources under /media and are written into the served
            // folder.
            try (InputStream in = getClass().getResourceAsStream("/media/" + name)) {
                Files.write(new File(media, name).toPath(), in.readAllBytes());
            }
        }
        // The same stream as an HLS playlist of fragmented-MP4 segments, which the replacement cuts clips from.
        File hls = new File(media, "hls");
        hls.mkdir();
        // The playlist files are read from a path relative to the working directory.
        for (File file : new File("../stubs/sample/media/hls").listFiles()) Files.copy(file.toPath(), new File(hls, file.getName()).toPath());
        backend = Backend.start(0, media);
        // Points the app at this backend's base URL; close clears the property again.
        System.setProperty("syvonex.baseUrl", backend.baseUrl());
        SyvonexEnvironment.getInstance().setEnvironment(BackendEnvironment.STAGING);
        Auth.getInstance().setSession("token", "signature");
        Device.installDecoder(false);
        // Mixpanel keeps what it cannot send; nothing leaves this machine.
        MPConfig.getInstance(RuntimeEnvironment.getApplication()).setEventsEndpoint(backend.baseUrl() + "track");
    }

    Uri url(String name) {
        return Uri.parse(backend.baseUrl() + "media/" + name);
    }

    /** Adds [player] to a host activity as an app does and gives it its texture; waits until it plays. */
    PlayerFragmentImpl open(PlayerFragment player) {
        // Waits only as long as until allows, so a screen that never plays fails with Timed out.
        show(player);
        until(fragment::isPlaying);
        return fragment;
    }

    PlayerFragmentImpl show(PlayerFragment player) {
        // Each call builds a new activity and replaces the previous controller, so only the last
        // one is closed.
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme_NoActionBar);
        controller.setup();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The toolbar carries R.id.toolbar and sits above the frame that holds the screen.
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar);
        root.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(root);
        // Listeners are set before the fragment is added so nothing fired during start-up is
        // missed.
        player.setOnFinishListener(() -> told.add("finish"));
        player.setClippingListener(new ClippingListener() {
            @Override public void clippingFinished(EventClip clip) { told.add("finished " + clip.getStatus() + " " + clip.getVideoUrl()); }
            @Override public void clipCreationStarted(EventClip clip) { told.add("started " + clip.getName()); }
            @Override public void failedToRequestClipCreation(Failure error) { told.add("failed"); }
        });
        // commitNow attaches the fragment and creates its view before returning, so the cast and
        // the view lookups that follow can run at once.
        activity.getSupportFragmentManager().beginTransaction().add(frame.getId(), player).commitNow();
        fragment = (PlayerFragmentImpl) player;
        // The screen runs for 100 ms before Device receives its player view as the texture.
        play(100);
        Device.giveTexture(fragment.player);
        return fragment;
    }

    /** Lets [millis] of the clock pass, giving the player's own threads time to keep up. */
    void play(long millis) {
        // Rounds up to whole steps: play(100) runs five steps, while play(30) runs two, so 40 ms.
        for (long t = 0; t < millis; t += STEP) step();
    }

    void until(BooleanSupplier condition) {
        // The condition is checked before each step, so one that is already true costs no time;
        // 3000 steps of 20 ms give it 60 s of looper clock.
        for (int i = 0; i < 3000; i++) {
            if (condition.getAsBoolean()) return;
            step();
        }
        throw new AssertionError("Timed out");
    }

    private void step() {
        // Advances the main looper's clock by one step and runs what falls due; the 2 ms real
        // sleep gives threads off the looper a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger put down and lifted at (x, y) of [view], as the device hands it on. */
    void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point, with no meta keys, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        play(STEP);
    }

    void click(int id) {
        // Looks the id up in the screen's own view, then lets one step pass so posted work runs.
        fragment.requireView().findViewById(id).performClick();
        play(STEP);
    }

    /** What the backend holds, asked for as the services ask. */
    JsonObject get(String path) {
        // Parses the whole response as one JSON object; IO errors are rethrown unchecked.
        try (InputStream in = connect(path).getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void post(String path, String body) {
        try {
            HttpURLConnection connection = connect(path);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code sends the request; any status but 200 fails the test with
            // the path.
            if (connection.getResponseCode() != 200) throw new AssertionError(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private HttpURLConnection connect(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // Headers the backend expects; the token matches the session set in the constructor.
        connection.setRequestProperty("Authorization", "token");
        connection.setRequestProperty("X-projectid", "stage");
        connection.setRequestProperty("Content-Type", "application/json");
        return connection;
    }

    /** The events the screen handed to Mixpanel, as Mixpanel queues them for sending. */
    List<JsonObject> mixpanelEvents() {
        List<JsonObject> events = new ArrayList<>();
        // Mixpanel queues events in its own SQLite database; if it was never created the list is
        // empty.
        File file = fragment.requireContext().getDatabasePath("mixpanel");
        if (!file.exists()) return events;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
            while (rows.moveToNext()) events.add(JsonParser.parseString(rows.getString(0)).getAsJsonObject());
        }
        return events;
    }

    void stop() {
        // Pause then stop, as the activity lifecycle requires.
        controller.pause().stop();
        stopped = true;
    }

    @Override
    public void close() {
        // Stops first if the test has not, then destroys the activity and lets one step run before
        // clearing the base URL, the session and the backend.
        if (controller != null && !stopped) stop();
        if (controller != null) controller.destroy();
        play(STEP);
        System.clearProperty("syvonex.baseUrl");
        Auth.getInstance().invalidateSession();
        backend.stop();
    }
}
