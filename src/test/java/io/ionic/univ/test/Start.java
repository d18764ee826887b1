package io.ionic.univ.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonex.backend.Backend;
import com.syvonex.player.sdk.Device;
import com.syvonex.playerui.PlayerFragmentImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example. Robolectric is the host here and the web layer is not part of this
 * repository, so this class does their part and no more: it starts the backend replacement on
 * 127.0.0.1 and points the services at it, launches MainActivity on the real Capacitor bridge, hands
 * the bridge the callPlayer message that the web layer sends, with the video JSON from the file
 * named by -Dvideo, follows into the PlayerActivity that the plugin started and runs it for a few
 * seconds (-Dseconds), printing what a user would see. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File video = new File(System.getProperty("video", "../stubs/sample/video.json")).getAbsoluteFile();
        Backend backend = Backend.start(8765, new File(video.getParentFile(), "media"));
        System.setProperty("syvonex.baseUrl", backend.baseUrl());
        Device.installDecoder(false);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Started " + main.getClass().getSimpleName() + " with the bridge's plugins");
            String answer = callPlayer(main, new String(Files.readAllBytes(video.toPath())));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                System.out.println("No player started; the web layer got: " + answer);
                return;
            }
            ActivityController<PlayerActivity> player = open(intent);
            int toasts = 0;
            for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5); System.currentTimeMillis() < end; ) {
                run(200);
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            Activity activity = player.get();
            System.out.println("Activity " + activity.getClass().getSimpleName() + ", title \"" + activity.getTitle() + "\"");
            print(activity.getWindow().getDecorView(), "");
            answer = webAnswer(main);
            System.out.println("The web layer's call got: " + (answer == null ? "no answer yet; it stays open until the player is closed" : answer));
            player.pause().stop().destroy();
        } finally {
            backend.stop();
        }
    }

    /** Posts the web layer's callPlayer message to the bridge and waits for the plugin to run it. */
    static String callPlayer(MainActivity main, String options) throws Exception {
        JSONObject message = new JSONObject().put("type", "message").put("callbackId", "1")
                .put("pluginId", "PxCustomAdapter").put("methodName", "callPlayer").put("options", new JSONObject(options));
        Object bridge = shadowOf(main.getBridge().getWebView()).getJavascriptInterface("androidBridge");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message.toString());
        for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && webAnswer(main) == null; i++) {
            run(100);
        }
        return webAnswer(main);
    }

    /** Starts the PlayerActivity of the intent and does the device's part for its player view. */
    static ActivityController<PlayerActivity> open(Intent intent) throws InterruptedException {
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        run(100);
        Device.giveTexture(screen(player.get()).player);
        return player;
    }

    static PlayerFragmentImpl screen(PlayerActivity activity) {
        return (PlayerFragmentImpl) activity.getSupportFragmentManager().findFragmentByTag("PermissionStorage");
    }

    /** What the bridge last sent back to the web layer, or null. */
    static String webAnswer(MainActivity main) {
        return shadowOf(main.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    /** Lets the main looper and the background threads (network, player) run for a while. */
    static void run(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generatedId) {
            // ids made at run time have no name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
