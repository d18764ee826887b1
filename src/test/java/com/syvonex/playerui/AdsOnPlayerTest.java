/*
 * Robolectric tests of the ads plugin attached to a PlayerFragment hosted by ScreenHost, with a
 * local server standing in for the ad tags. Each test opens a stream with its ads, plays or seeks
 * it, and waits for the plugin's container to become visible. It then checks that the content
 * paused under the overlay while the plugin held the blocking permission, and that it resumed once
 * both were gone. The server answers /vast with 200 and any other path with 404. requests counts
 * every hit, which tests use to see how often an ad was fetched.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.sun.net.httpserver.HttpServer;
import com.syvonex.adsplayer.plugin.AdsPlugin;
import com.syvonex.adsplayer.plugin.model.PercentageAdTrigger;
import com.syvonex.adsplayer.plugin.model.PreRollAdTrigger;
import com.syvonex.adsplayer.plugin.model.RepeatedAdTrigger;
import com.syvonex.adsplayer.plugin.model.TimeAdTrigger;
import com.syvonex.adsplayer.plugin.model.VideoAd;
import com.syvonex.adsplayer.plugin.model.VideoAdTrigger;
import com.syvonex.core.model.SportType;
import com.syvonex.playerui.model.EventItem;
import com.syvonex.playerui.model.EventStatus;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ads plugin on the player screen, built as PlayerActivity builds it, with its ad tags on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AdsOnPlayerTest {
    @Rule public TemporaryFolder media = new TemporaryFolder();
    /**
     * Counts every request on any path, failed ones included.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private ScreenHost host;
    private HttpServer adServer;
    private AdsPlugin plugin;
    private PlayerFragmentImpl screen;

    @Before
    public void start() throws Exception {
        host = new ScreenHost(media.getRoot());
        adServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        adServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends no body, so /vast gets an empty 200 and every other path an
            // empty 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/vast") ? 200 : 404, -1);
            exchange.close();
        });
        adServer.start();
    }

    @After
    public void stop() {
        host.close();
        adServer.stop(0);
    }

    private VideoAd<VideoAdTrigger> ad(String path, VideoAdTrigger trigger) {
        // The URL carries the port chosen when the server was created, so only the path decides
        // between 200 and 404.
        return new VideoAd<>("http://127.0.0.1:" + adServer.getAddress().getPort() + path, trigger);
    }

    /** The 130 s stream opened with [ads] on it, the plugin made before the screen is added, as the app does. */
    @SafeVarargs
    private final void open(VideoAd<VideoAdTrigger>... ads) {
        PlayerFragment player = PlayerUIFactory.INSTANCE.createPlayer(new EventItem("e1", SportType.SOCCER, new Date(0),
                new Date(0), EventStatus.VOD, host.url("long.mp4"), null, null, "Final"));
        // The plugin is created and given its ads before the screen is shown; the lifecycle
        // observer can only be added after show returns a screen attached to an activity.
        plugin = AdsPlugin.Companion.create(RuntimeEnvironment.getApplication(), player);
        plugin.setVideoAds(Arrays.asList(ads));
        screen = host.show(player);
        screen.requireActivity().getLifecycle().addObserver(plugin.getLifeCycleObserver());
    }

    /** Plays about as fast as the wall clock, on which the player ticks its time once a second, until [condition]. */
    private boolean playUntil(BooleanSupplier condition, long millis) {
        // Steps of 20 ms of host playback, each followed by 20 ms of real sleep, so 5000 ms allows
        // 250 steps. The condition is checked once more after the loop, so one met on the last
        // step still counts.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 20) {
            host.play(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    private boolean adShown() {
        // A missing container counts as no ad.
        return screen.getContainer() != null && screen.getContainer().getVisibility() == View.VISIBLE;
    }

    /** The content pauses under the plugin's overlay while it holds the blocking permission. */
    private void assertAdPlaying() {
        assertFalse(screen.isPlaying());
        // The overlay container shares the player view's parent, so it sits over the content.
        assertSame(screen.getContainer().getParent(), screen.player.getParent());
        assertSame(plugin, screen.getPluginRef().get());
        assertTrue(plugin.hasLockOperationPermission());
    }

    /** The content plays again with the overlay gone and the permission given back. */
    private void assertContentResumed() {
        // Waits through the ad until the overlay is removed and the content plays again.
        host.until(() -> screen.getContainer() == null && screen.isPlaying());
        assertNull(screen.getPluginRef());
        assertFalse(plugin.hasLockOperationPermission());
    }

    /** Seeks to [time] (in the ad's window) and sees an ad break run there. */
    private void adBreakAt(long time, VideoAdTrigger trigger) {
        open(ad("/vast", trigger));
        host.until(screen::isPlaying);
        // Seeking close to the trigger keeps the wait short; the ad must show within 5 s of play.
        screen.seekTo(time);
        assertTrue(playUntil(this::adShown, 5000));
        assertAdPlaying();
        assertContentResumed();
        // Exactly one request means the trigger fired once.
        assertEquals(1, requests.get());
    }

    @Test
    public void timeAdBreakPausesAndResumesTheContent() {
        // The seek lands 1 s before the 31 s trigger time.
        adBreakAt(30000, new TimeAdTrigger(31000));
    }

    @Test
    public void percentageAdBreakPausesAndResumesTheContent() {
        // 50 percent of the 130 s stream is 65 s, so the seek lands on the trigger point.
        adBreakAt(65000, new PercentageAdTrigger(50.0));
    }

    @Test
    public void repeatedAdBreakPausesAndResumesTheContent() {
        // 120 s is two 60 s intervals into the stream.
        adBreakAt(120000, new RepeatedAdTrigger(60000));
    }

    @Test
    public void preRollPausesTheContentUntilItEnds() {
        open(ad("/vast", new PreRollAdTrigger()));
        host.until(this::adShown);
        assertAdPlaying();
        assertContentResumed();
    }

    @Test
    public void theAppsPreRollAndMidRollFireOnceEach() {
        // Ads at 0 s and 30 s; the first fires as the stream starts.
        open(ad("/vast", new TimeAdTrigger(0)), ad("/vast", new TimeAdTrigger(30000)));
        assertTrue(playUntil(this::adShown, 5000));
        assertContentResumed();
        screen.seekTo(0);
        // Seeking back to 0 and playing 2.5 s must not fetch the first ad again.
        assertFalse(playUntil(() -> requests.get() > 1, 2500));
        screen.seekTo(29000);
        // Seeking to 29 s brings the second ad 1 s later, for 2 requests in all.
        assertTrue(playUntil(this::adShown, 5000));
        assertContentResumed();
        assertEquals(2, requests.get());
    }

    @Test
    public void failedAdResumesTheContent() {
        open(ad("/missing", new PreRollAdTrigger()));
        // /missing gets a 404; once that single request is made, the content must still resume.
        host.until(() -> requests.get() == 1);
        assertContentResumed();
    }

    @Test
    public void dueAdsAreChainedBeforeTheContentResumes() {
        open(ad("/vast", new PreRollAdTrigger()), ad("/vast", new PreRollAdTrigger()));
        // Both pre-rolls must be fetched, and one shown with the plugin holding the reference,
        // before the checks run.
        host.until(() -> requests.get() == 2 && adShown() && screen.getPluginRef() != null);
        assertAdPlaying();
        assertContentResumed();
    }

    @Test
    public void destroyEndsTheAdAndItsTriggers() {
        open(ad("/vast", new PreRollAdTrigger()), ad("/vast", new TimeAdTrigger(30000)));
        host.until(this::adShown);
        // Destroying while the pre-roll shows must clear the container and the plugin reference at
        // once, with no waiting.
        plugin.destroy();
        assertNull(screen.getContainer());
        assertNull(screen.getPluginRef());
        screen.seekTo(30000);
        // After seeking to the 30 s trigger, 2.5 s of play must bring no new request and no
        // container.
        assertFalse(playUntil(() -> requests.get() > 1 || screen.getContainer() != null, 2500));
    }
}
