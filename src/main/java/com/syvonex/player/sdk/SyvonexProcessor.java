/*
 * Plays a video stream through a GL render thread onto the output the caller supplies: a Surface,
 * a GLSurfaceView or a SurfaceTexture. On top of that it adds touch, fling, pinch and
 * motion-sensor navigation, watermark logos, recording, server timestamp seeks, and Mixpanel and
 * Youbora analytics. The Builder checks the inputs, and the private constructor creates the first
 * VideoPlayer and renderer. start() may first fetch a timestamp for the "utc=" value in the stream
 * URL and then calls startRendering(); when the renderer reports init success, initRunnable binds
 * the player to the renderer's texture on the main thread. Mode switches stop everything, rebuild
 * the player, and resume at the saved position once the new player is ready. stop() tears down at
 * once but finishes renderer cleanup later through stopRunnable.
 */
package com.syvonex.player.sdk;

import app.analytics.Analytics;
import app.analytics.AudioTapRenderer;
import app.analytics.CalibrationMode;
import app.analytics.CameraRenderer;
import app.analytics.FrameRecorder;
import app.analytics.MotionController;
import app.analytics.NavigationSensor;
import app.analytics.PlayTimeTracker;
import app.analytics.RecordingRenderer;
import app.analytics.StreamInfo;
import app.analytics.StreamSession;
import app.analytics.TextureRenderThread;
import app.analytics.VideoPlayer;
import app.analytics.YouboraConfigurator;
import app.analytics.listener.AnalyticsListenerRegistry;
import app.analytics.listener.BitrateEventLogger;
import app.analytics.timestamp.DelegatingTimeStampListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.syvonex.core.auth.Auth;
import com.syvonex.core.auth.AuthInfoProvider;
import com.syvonex.core.environment.BackendEnvironment;
import com.syvonex.core.environment.SyvonexEnvironment;
import com.syvonex.core.model.Failure;
import com.syvonex.player.sdk.exception.GLConfigurationException;
import com.syvonex.player.sdk.service.TimeStampListener;
import com.syvonex.player.sdk.service.TimeStampService;
import com.syvonex.player.sdk.service.api.data.TimeStampData;
import com.syvonex.player.sdk.service.model.TimeStamp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publicly accessable SDK object. Represents a Player feature
 */
public final class SyvonexProcessor {

    public static final String HASH = "4.4.0" +
            "-" +
            "4.4.0";
    /**
     * Used with TEMPLATE by parseUtcOffset to cut the numeric utc query value out of a stream URL.
     */
    public static final String TEMPLATE_DIVIDER = "&";
    public static final String TEMPLATE = "utc=";
    /**
     * Returned by displayLogo when there is no renderer to draw on.
     */
    public static final int UNDEFINED_INDEX = -1;
    private static final String PLAYER_NAME = "SyvonexPlayer";
    private static final String MOV_EXTENSION = ".mov";
    private static final String MP4_EXTENSION = ".mp4";
    private static final String HLS_EXTENSION = ".m3u8";
    private static final String TAG = SyvonexProcessor.class.getSimpleName();
    /**
     * Compared with player states in onPlayerStateChanged; it equals ExoPlayer's
     * Player.STATE_IDLE, and on that state the saved offset is restored.
     */
    private static final int PLAYBACK_STATE_IDLE = 1;
    /**
     * A fling animation reposts scrollRunnable every SCROLL_STEP_MS while scrollOffset is below
     * this value. Starting from 0 it reposts at 0, 20 and so on up to 980, which is about one
     * second, then stops at 1000.
     */
    private static final int SCROLL_DURATION_MS = 1_000;
    private static final int SCROLL_STEP_MS = 20;
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String SECONDARY_TOKEN = "YOUR_SECONDARY_TOKEN";
    /**
     * Static, so only the first processor created while the class is loaded sends the SDKStarted
     * event.
     */
    private static boolean sdkStarted = false;
    private static final int NO_VALUE = 0;
    private static final int INVALID_VALUE = -1;
    private final BackendEnvironment backendEnvironment;
    /**
     * Last video size reported by the player's size listener. Each new renderer receives it
     * through setSize, and stop() zeroes it.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Wraps the caller's readyListener and adds offset restore, Youbora setup and watch-time
     * tracking. The listener of each player built by switchMode forwards every callback here.
     */
    private final OnPlayerReadyListener internalPlayerListener;
    /**
     * Keeps the analytics and media-source listeners so that every VideoPlayer built later in
     * switchMode gets them in its constructor.
     */
    @NonNull
    private final AnalyticsListenerRegistry analyticsRegistry;
    /**
     * Replaced by a new VideoPlayer on each mode switch; the old one is released in stop().
     */
    private VideoPlayer player;
    /**
     * Null until createRenderer runs, and set back to null by stopRunnable after the render thread
     * finishes. motionController always points to the same object.
     */
    private TextureRenderThread renderer;
    private OnPlayerReadyListener playerReadyCallback;
    private NavigationSensor navigationSensor;
    private MotionController motionController;
    private final MixpanelAPI mixpanel;

    private View view;
    private Context context;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;
    private SurfaceTexture texture;
    private Surface surface;
    private Handler mainHandler;

    /**
     * One StreamSession per mode registered in the Builder; no mode is added after construction.
     */
    private Map<PlayMode, StreamSession> modeConfigs;
    /**
     * Set by startRendering and cleared on renderer init success and in stop(). stopRunnable reads
     * it to decide whether to start again with a fresh renderer or just drop the finished one.
     */
    private volatile boolean starting;
    /**
     * True once renderer.start() has run. stop() turns it into pendingStop so that a new start
     * waits for the renderer to finish.
     */
    private volatile boolean playerStarted;
    private Handler handler;
    /**
     * Milliseconds the current fling animation has run; onDown resets it to NO_VALUE.
     */
    private int scrollOffset = NO_VALUE;
    /**
     * multiTouch and activePointerId track the single pointer that feeds gestureDetector. A new
     * pointer id, or a return from a multi-pointer gesture, pauses the sensor and adopts that
     * pointer.
     */
    private boolean multiTouch;
    private int activePointerId;
    private boolean touchesEnabled;
    private boolean accelerometerEnabled;
    private float panX;
    private float panY;
    private GLSurfaceView glSurfaceView;
    private TimeStampService timeStampService;
    private TimeStampListener timeStampListener;
    /**
     * Mode in use. getPlayMode() can report a newer requested mode from pendingPlayMode.
     */
    private PlayMode playMode;
    /**
     * Position in milliseconds to seek to after a mode switch, or after a resume that finds the
     * mode changed. jumpToTimestamp also sets it.
     */
    private int lastOffset;
    /**
     * Set once a switched player reports ready and cleared by initRunnable. While it is set,
     * switchMode carries over playbackActive instead of asking the player for playWhenReady.
     */
    private volatile boolean shouldRestorePlayback;

    /**
     * One animation step of a fling. It drives the motion controller to the OverScroller's current
     * point and reposts itself every 20 ms. The sensor paused by onFling is resumed when the
     * scroller stops or the one-second budget runs out.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the fling has settled, so the animation ends
            // here.
            if (!scroller.computeScrollOffset()) {
                navigationSensor.resume();
                return;
            }

            if (motionController != null && motionController.isMoving()) {
                motionController.zoomTo(scroller.getCurrX(), scroller.getCurrY());
                motionController.moveTo(scroller.getCurrX(), scroller.getCurrY());
            }
            // Caps the animation by elapsed steps rather than by the scroller's own end, whichever
            // comes first.
            if (scrollOffset < SCROLL_DURATION_MS) {
                scrollOffset = scrollOffset + SCROLL_STEP_MS;
                handler.postDelayed(scrollRunnable, SCROLL_STEP_MS);
            } else {
                navigationSensor.resume();
            }
        }
    };
    /**
     * Kept in a field so that switchMode can attach the same listener to each new player.
     */
    private VideoPlayer.VideoSizeListener videoSizeListener;
    private PlayerStoppedListener playerStoppedListener;
    /**
     * True from stop() of a started renderer until stopRunnable runs. While it is set,
     * startRendering refuses to start the renderer.
     */
    private volatile boolean pendingStop;
    /**
     * Latest mode requested through switchMode, including requests refused because a switch was
     * still initializing; the new player's onPlayerReady replays it.
     */
    private PlayMode pendingPlayMode;

    /**
     * Each pinch step passes the detector's scale factor and focus point to rotateBy while the
     * controller is moving. Returning true tells the detector the step was handled, so the next
     * factor is measured from this step.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector
            .SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();

            if (motionController != null && motionController.isMoving()) {
                motionController.rotateBy(scale, detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }
    };
    private YouboraConfigurator analyticsConfig;
    private Exoplayer2Adapter youboraAdapter;
    private Plugin youboraPlugin;
    private PlayTimeTracker watchTimeTracker;
    /**
     * Mode at the last pause(); resume() compares it with playMode to decide between restarting
     * and just playing.
     */
    private PlayMode pausedPlayMode;
    private static final int MAX_LOGO_DIMENSION = 1536;
    /**
     * Set when a rotation sample could not be applied, so that the next applied sample is sent as
     * a reset.
     */
    private boolean sensorResetPending = false;

    /**
     * Fixed at WITHOUT_CAMERA_CALIBRATION, so frameListener skips its surface-height zoom step.
     */
    private static final CalibrationMode calibrationMode = CalibrationMode.WITHOUT_CAMERA_CALIBRATION;

    /**
     * Passes sensor rotations to the motion controller only when the renderer has signalled
     * readiness and the controller is moving. Dropped samples are remembered through
     * sensorResetPending.
     */
    private NavigationSensor.NavigationListener accelerometerListener = new
            NavigationSensor.NavigationListener() {
                @Override
                public void onAngles(float x, float y) {


                }

				@Override
				public void onRotation(double[] angles, boolean reset) {
					// If any sample was dropped since the last applied one, this one becomes a
					// reset.
					if (sensorResetPending) {
						reset = true;
					}

					if (motionController != null && accelerometerReady && motionController.isMoving()) {
						motionController.updateAngles(angles, reset);
						sensorResetPending = false;
					}
					else {
					    // Marks the reset for the first sample that gets through once the renderer
					    // is ready.
					    sensorResetPending = true;
                    }
				}

                @Override
                public void onStatus(String message) {
                    Log.e(TAG, "Error = " + message);
                }


            };
    /**
     * Cleared whenever createRenderer builds a new renderer, and set 200 ms after that renderer's
     * ready callback.
     */
    private boolean accelerometerReady = false;
    /**
     * After the renderer reports ready, waits 200 ms, marks the sensor path ready, and in
     * PANORAMIC mode with the accelerometer enabled starts the sensor if it is not already
     * running. new Handler() binds to the looper of the thread that calls onReady.
     */
    private TextureRenderThread.ReadyListener frameListener = new TextureRenderThread
            .ReadyListener() {
        @Override
        public void onReady() {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    accelerometerReady = true;
                    if (playMode == PlayMode.PANORAMIC && accelerometerEnabled && navigationSensor != null) {
                        if (!navigationSensor.isRunning()) {
                            navigationSensor.start();
                        }
                        else {
                            Log.e(TAG, "Error occurred while starting sensor; navigationSensor.isStarted()=" + navigationSensor.isRunning() +
                            " navigationSensor.isPaused()=" + navigationSensor.isPaused());
                        }
                    }
                    if (calibrationMode == CalibrationMode.WITH_CAMERA_CALIBRATION && renderer != null) {
                        Log.i(TAG, "onFrameAvailable zoom=" + (surfaceHeight / renderer.getHeight()));
                        zoom(surfaceHeight / renderer.getHeight());

                    }
                }
            }, 200);
        }
    };


    /**
     * Every event goes to the scale detector. Single-pointer events also go to gestureDetector.
     * Events with more pointers only set multiTouch, which makes onScroll just move and onFling do
     * nothing until a single pointer is adopted again.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = false;
            if (touchesEnabled) {
                handled = scaleDetector.onTouchEvent(event);
                boolean gestureHandled = false;
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                int pointerId = event.getPointerId(pointerIndex);
                // A different pointer id, or the first single-pointer event after multi-touch,
                // pauses the sensor and adopts that pointer.
                if (event.getPointerCount() == 1) {
                    if (activePointerId == pointerId && !multiTouch) {
                        gestureHandled = gestureDetector.onTouchEvent(event);
                    } else {
                        navigationSensor.pause();
                        gestureHandled = gestureDetector.onTouchEvent(event);
                        activePointerId = pointerId;
                        multiTouch = false;
                    }

                    // Resumes the sensor on a lift the gesture detector did not consume. A
                    // consumed tap resumes it in onSingleTapUp, and a fling that starts an
                    // animation resumes it when scrollRunnable ends.
                    if (!gestureHandled && event.getAction() == MotionEvent.ACTION_UP) {
                        navigationSensor.resume();
                    }
                } else {
                    multiTouch = true;
                }
                handled = gestureHandled || handled;
            }
            return handled;
        }
    };
    /**
     * Output size given to each new renderer; setSurfaceSize updates it.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * onDown cancels any running fling animation and anchors the controller at the touch. onScroll
     * tracks the finger. onFling hands velocity to the OverScroller and replays it through
     * scrollRunnable.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector
            .OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (motionController != null && motionController.isMoving()) {
                motionController.moveTo(e.getX(), e.getY());
            }

            // Stops a fling still animating from the previous gesture and restarts its step
            // counter.
            handler.removeCallbacks(scrollRunnable);
            scrollOffset = NO_VALUE;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The click listener receives the target view, not the motion event.
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
            if (navigationSensor != null) {
                navigationSensor.resume();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {
            // After a multi-pointer gesture, scrolling only moves the view and skips zoomTo.
            if (SyvonexProcessor.this.multiTouch) {
                motionController.moveTo(e2.getX(), e2.getY());
                return true;

            }

            if (motionController != null && motionController.isMoving()) {
                motionController.zoomTo(e2.getX(), e2.getY());
                motionController.moveTo(e2.getX(), e2.getY());
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                velocityY) {
            if (SyvonexProcessor.this.multiTouch) {
                return true;
            }

            // Without a start or end event there is no point to fling from, so the fling is not
            // consumed.
            if (e1 == null || e2 == null) {
                return false;
            }

            if (motionController != null && motionController.isMoving()) {
                if (renderer == null) {
                    return true;
                }

                // Anchors at the gesture's start point, and the OverScroller simulates the fling
                // from there. scrollRunnable replays its positions while the sensor stays paused.
                motionController.moveTo(e1.getX(), e1.getY());
                double zoom = renderer.getZoom();

                int w = renderer.getWidth();
                int h = renderer.getHeight();
                // Bounds are plus or minus renderer size times zoom. For example, width 1920 at
                // zoom 2 allows x from -3840 to 3840.
                scroller.fling((int) e1.getX(), (int) e1.getY(), (int) velocityX,
                        (int) velocityY, (int) (-w * zoom), (int) (w * zoom), (int) (-h *
                                zoom), (int) (h * zoom));
                navigationSensor.pause();
                handler.removeCallbacks(scrollRunnable);
                handler.post(scrollRunnable);

            }
            return true;
        }
    };
    private View.OnClickListener onClickListener;
    /**
     * Whether playback should run after a re-init. setPlaybackState keeps playbackPaused as its
     * inverse.
     */
    private volatile boolean playbackActive = true;
    /**
     * Runs on the main thread after the renderer initializes. It wraps the renderer's texture in a
     * new Surface for the player, or passes null if there is no texture, and prepares playback.
     */
    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            SurfaceTexture texture = renderer.getSurfaceTexture();
            player.setSurface(texture == null ? null : new Surface(texture));

            player.preparePlay();
            // Applies a pause recorded before init; pause() records the paused state again through
            // setPlaybackState(false).
            if (playbackPaused) {
                playbackPaused = false;
                SyvonexProcessor.this.pause();
            }
            shouldRestorePlayback = false;
        }
    };
    /**
     * On success, clears starting and moves to the main thread to bind the player. On a GL error,
     * stops everything and reports a GLConfigurationException with the error code through
     * internalPlayerListener on the main thread.
     */
    private TextureRenderThread.InitListener rendererInitListener = new TextureRenderThread
            .InitListener() {

        @Override
        public void onInitSuccess() {
            // Cleared here so that a later stopRunnable drops the renderer instead of starting
            // again.
            starting = false;
            mainHandler.post(initRunnable);
        }

        @Override
        public void onInitError(final int code) {
            SyvonexProcessor.this.stop();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    internalPlayerListener.onError(new GLConfigurationException(code));
                }
            });


        }
    };
    /**
     * When the render thread finishes, schedules stopRunnable 100 ms later, replacing any one
     * already queued. It also cancels a queued initRunnable so that the finished renderer is not
     * bound to the player.
     */
    private TextureRenderThread.FinishListener rendererFinishListener = new TextureRenderThread
            .FinishListener() {
        @Override
        public void onFinished() {
            mainHandler.removeCallbacks(stopRunnable);
            mainHandler.postDelayed(stopRunnable, 100);
            mainHandler.removeCallbacks(initRunnable);
        }
    };
    private volatile boolean playbackPaused;

    /**
     * Completes a stop on the main thread: clears pendingStop and notifies the caller. If a start
     * arrived meanwhile, it drops the old renderer and calls start(), which builds a fresh one;
     * otherwise it detaches the old renderer's init listener and drops it.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            pendingStop = false;
            if (playerStoppedListener != null) {
                playerStoppedListener.onStopFinished();
            }
            // startRendering sets starting before it sees pendingStop and returns false, so this
            // branch finishes a start that was requested while the previous renderer was still
            // stopping.
            if (starting) {
                renderer = null;
                start();
            } else {
                renderer.setInitListener(null);
                renderer = null;
            }
        }
    };
    /**
     * True from a switchMode call until the new player reports ready or an error. During that time
     * further switches are refused, and only pendingPlayMode records them.
     */
    private boolean initializing;
    /**
     * Options from Builder.property. The Boolean keys DisableAnalytics and VerboseLogAnalytics are
     * read in onPlayerCreated and initAnalytics.
     */
    private final Map<String, Object> properties;

    @NonNull
    private final BitrateEventLogger analyticsBridge = new BitrateEventLogger();

    /**
     * Called on the main thread from stopRunnable once the renderer has finished stopping.
     */
    public interface PlayerStoppedListener {
        void onStopFinished();
    }

    /**
     * Both callbacks are posted to the main thread. recordedTime is in milliseconds, taken from
     * getRecordedTime when recording completes.
     */
    public interface RecordingListener {
        void onRecordingFailed(Exception e);

        void onRecordingFinished(int recordedTime);
    }

    private SyvonexProcessor(Builder builder) {
        context = builder.context;
        view = builder.targetView;
        touchesEnabled = builder.useTouches;
        accelerometerEnabled = builder.useAccelerometer;
        texture = builder.surfaceTexture;
        glSurfaceView = builder.glSurfaceView;
        timeStampListener = builder.timeStampListener;
        // A GLSurfaceView's holder surface takes precedence. Next comes the explicit Surface, then
        // a new Surface wrapping the texture.
        if (glSurfaceView == null) {
            if (builder.outputSurface == null) {
                // Here outputSurface is null, so without a texture the surface stays null.
                surface = texture != null ? new Surface(texture) : builder.outputSurface;
            } else {
                surface = builder.outputSurface;
            }
        } else {
            surface = glSurfaceView.getHolder().getSurface();
        }

        // Builder.info sets this to the first registered mode unless mode() chose another;
        // validateMode has checked that it has a playable entry.
        playMode = builder.mode;
        modeConfigs = new HashMap<>();
        for (PlayMode type : builder.modeInfos.keySet()) {
            modeConfigs.put(type, new StreamSession(builder.modeInfos.get(type)));
        }

        this.surfaceWidth = builder.width;
        this.surfaceHeight = builder.height;
        this.backendEnvironment = SyvonexEnvironment.getInstance().getEnvironment();
        this.mainHandler = new Handler(Looper.getMainLooper());

        StreamSession config = modeConfigs.get(playMode);
        this.playerReadyCallback = builder.readyListener;

        // Hooks run after the caller's callback. Ready and idle restore a pending timestamp seek,
        // creation sets up Youbora, and state changes drive the watch-time tracker.
        this.internalPlayerListener = new OnPlayerReadyListener() {
            @Override
            public void onPlayerReady() {
                if (playerReadyCallback != null) {
                    playerReadyCallback.onPlayerReady();
                }
                restoreSavedOffset();

                StreamSession config = modeConfigs.get(playMode);
                // For sessions without a video type, the player reports whether the stream is live
                // only once it is ready, so the Youbora options are updated here.
                if (config != null && config.getVideoType() == null && player !=
                        null && analyticsConfig != null) {
                    analyticsConfig.withLive(player.isLive());
                }
            }

            @Override
            public void onError(Exception e) {
                if (playerReadyCallback != null) {
                    playerReadyCallback.onError(e);
                }
                watchTimeTracker.pause();

            }

            @Override
            public void onPlayerCreated(SimpleExoPlayer player) {
                if (playerReadyCallback != null) {
                    playerReadyCallback.onPlayerCreated(player);
                }

                // A Boolean true under DisableAnalytics skips Youbora; the caller's
                // onPlayerCreated has already run.
                Object disableAnalytics = SyvonexProcessor.this.properties.get("DisableAnalytics");
                if (disableAnalytics != null && disableAnalytics instanceof Boolean && (boolean) disableAnalytics) {
                    return;
                }
                initAnalytics(player, modeConfigs.get(playMode));
            }

            @Override
            public void onPlayerStateChanged(int playbackState) {
                if (playerReadyCallback != null) {
                    playerReadyCallback.onPlayerStateChanged(playbackState);
                }
                if (playbackState == PLAYBACK_STATE_IDLE) {
                    restoreSavedOffset();
                }

                // Watch time counts only while the player is ready and set to play. On ENDED the
                // HD and panoramic seconds are sent and the tracker is reset, so a later stop()
                // finds 0 seconds and sends nothing again.
                if (playbackState == Player.STATE_READY && player != null && player.isPlayWhenReady()) {
                    watchTimeTracker.start(playMode);
                }
                else {
                    watchTimeTracker.pause();
                    if (playbackState == Player.STATE_ENDED) {
                        String streamType = getStreamType();
                        sendWatchTimeEvents(SyvonexProcessor.this.mixpanel, watchTimeTracker.getElapsedSeconds(PlayMode.HD), watchTimeTracker.getElapsedSeconds(PlayMode.PANORAMIC), streamType);
                        watchTimeTracker.reset();
                    }
                }
            }

            @Override
            public void onPlayerReleased() {
                if (playerReadyCallback != null) {
                    playerReadyCallback.onPlayerReleased();
                }

            }
        };

        analyticsRegistry = new AnalyticsListenerRegistry();
        // First player, built for the initial mode's session; later players are built in
        // switchMode.
        player = new VideoPlayer(context, config, internalPlayerListener, analyticsRegistry, builder.enableErrorToasts);
        videoSizeListener = new VideoPlayer.VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format) {
                videoWidth = width;
                videoHeight = height;
                if (renderer != null) {
                    renderer.onFormatChanged(width, height, format);
                }
            }
        };
        player.setSizeListener(videoSizeListener);

        // The sensor object is created even when the accelerometer is disabled;
        // useAccelerometerToMove only starts and stops it.
        navigationSensor = new NavigationSensor(context, accelerometerListener);
        // The scale detector is created later, in configureGestures, and only when touches are
        // enabled.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
        registerDeviceProperties();
        sendSdkStartedEvent();

        // For PANORAMIC this also installs the touch listener through configureGestures.
        this.createRenderer(playMode);
        this.handler = new Handler();
        scroller = new OverScroller(this.context, new DecelerateInterpolator());
        this.watchTimeTracker = new PlayTimeTracker(1);
        watchTimeTracker.setListener(new PlayTimeTracker.TimeListener() {
            @Override
            public void onTick(PlayMode mode, long seconds) {

            }
        });

        this.properties = builder.properties;


    }

    /**
     * Registered in analyticsRegistry for players built later by switchMode, and added to the
     * current player right away.
     */
    public void addAnalyticsListener(@NonNull AnalyticsListener listener) {
        analyticsRegistry.addAnalyticsListener(listener);
        VideoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.addAnalyticsListener(listener);
        }
    }

    public void addMediaSourceEventListener(@NonNull MediaSourceEventListener listener) {
        analyticsRegistry.addMediaSourceListener(listener);
        VideoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.addMediaSourceListener(listener);
        }
    }

    /**
     * Alter mode availability
     *
     * @param mode     - mode
     * @param isActive - active flag
     */
    public void changeModeAvailability(@NonNull PlayMode mode, boolean isActive) {
        // Modes not registered in the Builder are ignored.
        StreamSession config = modeConfigs.get(mode);
        if (config != null) {
            config.setActive(isActive);
        }

    }


    /**
     * emulateClick is false, so requesting the mode already in use returns false without
     * restarting.
     */
    public boolean changePlayMode(@NonNull PlayMode mode) {
        return switchMode(mode, false);
    }

/**
 * @param logo         - Bitmap image; scaled down if a side exceeds 1536 pixels
 * @param topLeftPoint  - point in format (x;y) in range [0;1][0;1] which points to top left
 * corner area of logo view on the SurfaceView; negative point is also acceptable
 * @param downRightPoint - point in format (x;y) in range [0;1][0;1] which points to down right
 * corner area of logo view on the SurfaceView; negative point is also acceptable
 * @return {@link #UNDEFINED_INDEX} if there is no renderer, otherwise the logo index returned by the renderer
 */
public int displayLogo(@NonNull Bitmap logo, PointF topLeftPoint, PointF downRightPoint) {
    // Nothing is drawn without a renderer, and UNDEFINED_INDEX tells the caller there is no index
    // to hide later.
    if (renderer == null) {
        return UNDEFINED_INDEX;
    }

    int w = logo.getWidth();
    int h = logo.getHeight();
    if ( w > MAX_LOGO_DIMENSION || h > MAX_LOGO_DIMENSION ) {
        w = 0;
        h = 0;
        // When either side exceeds 1536, exactly one branch applies, because the longer side is
        // then above 1536. For example, 3072x1024 becomes 1536x512 and 1000x2000 becomes 768x1536.
        if (logo.getWidth() >= MAX_LOGO_DIMENSION && logo.getWidth() >= logo.getHeight()) {
            w = MAX_LOGO_DIMENSION;
            h = w * logo.getHeight() / logo.getWidth();
        }
        else if ( logo.getHeight() >= MAX_LOGO_DIMENSION && logo.getWidth() < logo.getHeight()) {
            h = MAX_LOGO_DIMENSION;
            w = h * logo.getWidth() / logo.getHeight();
        }

        logo = Bitmap.createScaledBitmap(logo, w, h, false);
    }
    // The renderer gets the top-left point and a size, not the second corner. For example, corners
    // (0.1, 0.1) and (0.4, 0.3) give a size of (0.3, 0.2).
    return renderer.drawWatermark(logo, topLeftPoint, new PointF(downRightPoint.x - topLeftPoint.x, downRightPoint.y - topLeftPoint.y));
}
    /**
     * @param logoIndex - the logo index to remove
     */
    public void hideLogo(int logoIndex) {
        // The index comes from displayLogo; without a renderer this does nothing.
        if (renderer != null) {
            renderer.removeWatermark(logoIndex);
        }
    }

    /**
     * @param l - optional listener to get player action events
     */
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    /**
     * Moves magic window
     *
     * @param x - dx
     * @param y - dy
     */
    public void move(double x, double y) {
        // Ignored, and not added to panX or panY, unless the controller exists and is moving.
        if (motionController != null && motionController.isMoving()) {
            panX = (float) (panX + x);
            panY = (float) (panY + y);
            motionController.moveBy(x, y);
        }
    }

    /**
     * Simulates auto scrolling effect
     *
     * @param x - positive value means rotation to right side
     */
    public void moveX(double x) {
        // Adds to panX and forwards the value to rotateYaw while the controller is moving.
        if (motionController != null && motionController.isMoving()) {
            panX = (float) (panX + x);
            motionController.rotateYaw(x);
        }
    }

    /**
     * Simulates auto scrolling effect
     * @param y - positive value means rotation to top side
     */
    public void moveY(double y) {
        // Forwards the value to setSpeed and adds it to panY while the controller is moving.
        if (motionController != null && motionController.isMoving()) {
            motionController.setSpeed(y);
            panY = (float) (panY + y);
        }
    }

    /**
     * Moves magic window
     * @param angles quaternion angles received from gyroscope
     * @param reset reset angles to initial value
     */
    public void move(double[] angles, boolean reset) {
        // Same path as sensor rotations, but without the pending-reset handling of
        // accelerometerListener.
        if (motionController != null && motionController.isMoving()) {
            motionController.updateAngles(angles, reset);

        }
    }

    /**
     * Zooms magic window
     *
     * @param value - zoom value
     */
    public void zoom(double value) {
        if (motionController != null && motionController.isMoving()) {
            motionController.zoom(value);
        }
    }

    private void tilt(double value) {
        if (motionController != null && motionController.isMoving()) {
            motionController.movePitch(value);
        }
    }

    /**
     * Pauses current playback session
     */
    public void pause() {
        // Records the mode so that resume() can spot a switch made while paused, and records the
        // paused state so that initRunnable reapplies it after a re-init.
        pausedPlayMode = playMode;
        setPlaybackState(false);
        watchTimeTracker.pause();
        player.pause();
        if (renderer != null && renderer.isMoving()) {
            renderer.pause();
        }
        if (youboraAdapter != null) {
            youboraAdapter.firePause();
        }

    }

    /**
     * Resumes current playback session
     */
    public void resume() {
        // If the mode changed since pause(), the old pipeline is gone, so start() rebuilds
        // rendering and the player seeks to lastOffset; otherwise playback simply continues.
        setPlaybackState(true);
        if (renderer != null && renderer.isMoving()) {
            renderer.resume();
        }
        if (pausedPlayMode != playMode) {
            this.start();
            player.seekTo(lastOffset);
        } else {
            player.play();
        }
        if (youboraAdapter != null) {
            youboraAdapter.fireResume();
        }
    }

    /**
     * Removes analytics resources and stops current playback session
     */
    public void stop() {
        // A destroyed service makes fetchTimeStamp build a new one on the next start.
        if (timeStampService != null) {
            timeStampService.destroy();
        }

        // Captured before the player is halted and released below.
        String streamType = getStreamType();
        if (renderer != null) {
            // Only a renderer that had been started marks pendingStop. It is cleared when
            // stopRunnable runs after the render thread finishes.
            if (playerStarted) {
                playerStarted = false;
                pendingStop = true;
            }
            // Detaching the ready listener keeps a late onReady from starting the sensor for a
            // renderer that is shutting down.
            renderer.setReadyListener(null);
            renderer.attachFinishListenerAndStop(rendererFinishListener);

        } else {
            pendingStop = false;
        }
        if (player != null) {

            player.setSurface(null);
            player.halt();
            player.release();
        }
        // Cleared so that stopRunnable drops the renderer, unless startRendering sets it again
        // before stopRunnable runs.
        starting = false;
        if (navigationSensor != null) {
            navigationSensor.stop();
        }
        // The next renderer gets 0x0 until the new player reports a size.
        videoWidth = 0;
        videoHeight = 0;
        // Sends whatever watch time was counted and resets the tracker; with 0 seconds in both
        // modes nothing is sent.
        sendWatchTimeEvents(mixpanel, watchTimeTracker.getElapsedSeconds(PlayMode.HD), watchTimeTracker.getElapsedSeconds(PlayMode.PANORAMIC), streamType);
        watchTimeTracker.reset();

        // Stops and detaches Youbora; the next onPlayerCreated builds a new plugin and adapter.
        if (youboraPlugin != null) {
            youboraPlugin.fireStop();
            youboraPlugin.removeAdapter();
            youboraPlugin = null;

            if (youboraAdapter != null) {
                youboraAdapter.dispose();
                youboraAdapter = null;

            }
        }

    }

    /**
     * @return recorded time in milliseconds
     */
    public int getRecordedTime() {
        // Converts microseconds to milliseconds; for example, 2,500,000 µs returns 2500.
        if (renderer != null) {
            return (int) TimeUnit.MICROSECONDS.toMillis(renderer.getRecordedDurationUs());
        }
        return 0;
    }

    /**
     * Enables or disables accelerometer orientation impact
     * @param enabled - flag
     */
    public void useAccelerometerToMove(boolean enabled) {
        // Acts only on a change of state: it tracks MotionStateChanged with the stream and video
        // types, then starts or stops the sensor.
        if (enabled != accelerometerEnabled) {
            JSONObject eventProperties = new Analytics.PropertiesBuilder()
                    .withStreamType(playMode)
                    .withVideoType(getStreamType())
                    .withMotionEnabled(enabled)
                    .getProperties();
            Analytics.track(mixpanel, "MotionStateChanged", eventProperties);
            accelerometerEnabled = enabled;
            if (enabled) {
                if (!navigationSensor.isRunning()) {
                    navigationSensor.start();
                }
            } else {
                navigationSensor.stop();
            }
        }
    }

    /**
     * Enables or disables player gesture handler
     *
     * @param enabled - flag
     */
    public void useTouchesToMove(boolean enabled) {
        // createRenderer reapplies gesture handling for the current mode. With an existing
        // renderer it also calls stopEncoder on it.
        touchesEnabled = enabled;
        createRenderer(playMode);
    }

    /**
     * @return true - if accelerometer enabled
     */
    public boolean useAccelerometerToMove() {
        return accelerometerEnabled;
    }

    /**
     * @return true - if touches enabled
     */
    public boolean useTouchesToMove() {
        return touchesEnabled;
    }


    /**
     * Initializes player components
     */
    public void start() {
        // Uses the session of getPlayMode(), which is the pending mode if one was requested.
        StreamSession sessionConfig = modeConfigs.get(getPlayMode());
        int offset = 0;
        // A missing URI, or a utc value that is not a number, falls back to offset 0.
        try {
            String url = sessionConfig.getUri().toString();
            offset = parseUtcOffset(url);
        }
        catch (Exception ex) {
            Log.w(TAG, "UTC couldn't be parsed properly. Use default offset");
            offset = 0;
        }

        // Plays directly when there is no video type, the session's analytics flag is off, or
        // there is no utc offset. Otherwise it asks the server for the matching player timestamp
        // first. Without an auth session nothing is started and only a warning is logged.
        if (sessionConfig.getVideoType() == null || !sessionConfig.isAnalyticsEnabled() || offset == 0) {
            startRendering(playMode);
        }
        else {
            if (isSessionInitialized()) {
                fetchTimeStamp(sessionConfig, offset, new DelegatingTimeStampListener(timeStampListener) {
                    @Override
                    public void onTimestampRetrieved(TimeStampData requestData, TimeStamp value) {
                        super.onTimestampRetrieved(requestData, value);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the player is already running and the seek works, it is done.
                                // Otherwise the timestamp is stored as the session position with
                                // the analytics flag set as a pending-seek marker, and rendering
                                // starts; restoreSavedOffset then seeks and clears the flag.
                                if (!playerStarted || !jumpToTimestamp(value.getPlayerTimeStamp())) {
                                    sessionConfig.setAnalyticsEnabled(true);
                                    sessionConfig.setPosition(value.getPlayerTimeStamp());
                                    // Returns false while a stop is pending; starting stays true,
                                    // so stopRunnable calls start() again.
                                    if (!startRendering(playMode)) {

                                        return;
                                    }
                                    restoreSavedOffset();
                                }
                            }
                        });


                    }

                    @Override
                    public void onTimestampRetrievingFailed(TimeStampData requestData, Failure
                            failure) {
                        super.onTimestampRetrievingFailed(requestData, failure);
                        Log.w(TAG, "onTimestampRetrievingFailed: ", failure.getRawException());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the timestamp cannot be fetched, playback starts without
                                // seeking.
                                startRendering(playMode);
                            }
                        });
                    }

                });
            }

            else {
                Log.w(TAG, "SDK is not initialized. Please to it before proceeding");

            }

        }

    }

    /**
     * Reads the value following "utc=" in the stream URL, up to the next "&" if present
     */
    private int parseUtcOffset(String url) {
        // For "x.m3u8?utc=1500&t=2" the tail is "1500&t=2" and the divider sits at 4, which gives
        // 1500; without an "&" the whole tail is parsed. A "utc=" at index 0 is not matched and
        // gives 0. An empty value followed by "&" throws NumberFormatException, which start()
        // turns into 0.
        int index = url.indexOf(TEMPLATE);
        int offset = 0;
        if (index > 0) {
            index += TEMPLATE.length();
            String tail = url.substring(index);
            int dividerIndex = tail.indexOf(TEMPLATE_DIVIDER);
            offset = dividerIndex > 0 ? Integer.parseInt(tail.substring(0, dividerIndex)) : Integer.parseInt(tail);
        }
        return offset;
    }

    /**
     * Reuses the service unless stop() destroyed it. The result reaches the listener through
     * TimeStampCallback and TimeStampResultAdapter, and the listeners in start() post their work
     * to the main thread.
     */
    private void fetchTimeStamp(StreamSession config, long offset, TimeStampListener l) {

        if (timeStampService == null) {
            timeStampService = new TimeStampService(context);
        } else if (timeStampService.isDestroyed()) {
            timeStampService = new TimeStampService(context);
        }
        TimeStampData data = new
                TimeStampData(config.getVideoType(),config.getMode(), config.isLive(), offset);
        timeStampService.getTimeStamp(data, new TimeStampCallback(SyvonexProcessor.this, l, data));
    }

    private void doNothing() {
    }

    /**
     * Seeks current playback session to specified position
     * @param utc - position to seek in a live stream
     */
   public void seekToUtc(long utc) {
        // Throws without an auth session. A missing video type is only logged, and the request is
        // still sent.
        if (!isSessionInitialized()) {
            throw new IllegalStateException("Session is not initialized. Use Auth.getInstance()" +
                    ".setSession() method to init session before proceeding..");
        }

        final StreamSession sessionConfig = modeConfigs.get(playMode);
        if (sessionConfig.getVideoType() == null) {
            Log.w(TAG, "Can not retrieve presentation timestamp. Playable Event is null.");

        }

       TimeStampListener l = new DelegatingTimeStampListener(timeStampListener) {

           @Override
           public void onTimestampRetrieved(TimeStampData requestData, TimeStamp value) {
               super.onTimestampRetrieved(requestData, value);
               // If the seek fails, the timestamp is stored as the session position.
               // restoreSavedOffset uses it only while the session's analytics flag is set.
               if (!jumpToTimestamp(value.getPlayerTimeStamp())) {
                   sessionConfig.setPosition(value.getPlayerTimeStamp());
               }
           }
       };
        fetchTimeStamp(sessionConfig, utc, l);

    }

    /**
     * Seeks current playback session to specified position
     * @param timestamp - position to seek in a live stream
     * @return true if seek was successful
     */
    public boolean jumpToTimestamp(long timestamp) {

        // Recorded as lastOffset even without a player, so a later resume or mode switch seeks
        // there.
        this.lastOffset = (int) timestamp;
        if (player != null) {
            return player.seekTo(timestamp);
        }
        return false;
    }

    /**
     * @param mode - mode to check
     * @return true if the mode has info set and is playable
     */
    public boolean isModeAvailable(@NonNull PlayMode mode) {
        // False for modes that were never registered.
        StreamSession config = modeConfigs.get(mode);
        return config != null && config.isPlayable();
    }

    public SurfaceTexture getTexture() {
        return this.texture;
    }

    /**
     * The current renderer gets the new texture, and the new Surface is handed to the next
     * renderer that createRenderer builds.
     */
    public void setTexture(SurfaceTexture texture) {
        this.texture = texture;
        this.surface = new Surface(texture);
        if (renderer != null) {
            renderer.setTexture(texture);
        }
    }

    /**
     * Updates the output surface size and restarts the current play mode
     */
    public void setSurfaceSize(int width, int height) {
        // switchMode returns without a switch when the requested mode equals playMode. So the new
        // size reaches a running renderer only through setPreviewSize, and a switch happens here
        // only if a different mode is pending.
        if (renderer != null) {
            renderer.setPreviewSize(width, height);
        }
        surfaceWidth = width;
        surfaceHeight = height;
        changePlayMode(getPlayMode());
    }

    public SurfaceTexture getOutTexture() {
        if (renderer != null) {
            return renderer.getSurfaceTexture();
        }
        return null;
    }

    public boolean isLive() {
        return player.isLive();
    }

    public long getDuration() {
        return player.getCurrentDuration();
    }

    public int getCurrentOffset() {
        return (int) player.getCurrentPosition();
    }

    /**
     * @param timeout - seconds to jump back
     */
    public void jumpBackwards(int timeout) {
        // The offset is clamped at the start: at 8000 ms, jumping back 10 s gives -2000, which
        // becomes 0.
        int offset = (int) (getCurrentOffset() - TimeUnit.SECONDS.toMillis(timeout));
        if (offset < 0) {
            offset = 0;
        }
        player.seekTo(offset);
    }

    public int getSelectedTrack() {
        return player.getSelectedTrack();
    }

    public void selectTrack(int index) {
        player.setSelectedTrack(index);
    }

    public boolean isRecording() {
        return renderer != null && renderer.isRecording();
    }

    public void setPlayerStoppedListener(@NonNull PlayerStoppedListener playerStoppedListener) {
        this.playerStoppedListener = playerStoppedListener;
    }

    /**
     * Modifies playback rate by specified coefficient
     *
     * @param speedCoefficient - playback rate
     */
    public void setSpeed(float speedCoefficient) {
        player.setPlaybackSpeed(speedCoefficient);
    }

    /**
     * Without a renderer nothing happens and neither listener callback is ever called.
     */
    public void startRecording(@NonNull File file, final RecordingListener recordingListener) {
        TextureRenderThread.RecordingCallback callback = new TextureRenderThread
                .RecordingCallback() {

            @Override
            public void onRecordingComplete() {
                // Read on the callback's thread before posting, so the value reflects the moment
                // recording completed.
                final int recordedTime = getRecordedTime();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recordingListener != null) {
                            recordingListener.onRecordingFinished(recordedTime);
                        }
                    }
                });

            }

            @Override
            public void onRecordingFailed(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recordingListener != null) {
                            recordingListener.onRecordingFailed(e);
                        }
                    }
                });

            }

        };
        if (renderer != null) {
            // The sensor pauses while recording is set up. The delayed check resumes it after 200
            // ms only if the renderer reports that it is recording by then.
            if (navigationSensor != null && navigationSensor.isRunning()) {
                navigationSensor.pause();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (navigationSensor != null && isRecording()) {
                        navigationSensor.resume();
                    }
                }
            }, 200);
            AudioTapRenderer codec = null;
            // Uses the last started audio renderer as the audio source. With none, codec stays
            // null.
            for (Renderer r : player.getRenderers()) {
                if (r.getTrackType() == C.TRACK_TYPE_AUDIO) {

                    if (r.getState() == Renderer.STATE_STARTED && r instanceof AudioTapRenderer) {
                        codec = (AudioTapRenderer) r;
                    }
                }
            }
            // Frames per second passed to the renderer: 60 in PANORAMIC mode, 25 otherwise.
            int fps = 25;
            if (playMode == PlayMode.PANORAMIC) {
                fps = 60;
            }
            renderer.configure(codec, player, file, callback, fps);
        }
    }

    public void stopRecording() {
        if (renderer != null) {
            // Completion or failure arrives through the RecordingCallback given to startRecording.
            renderer.requestRelease();
        }
    }

    /**
     * @return video renderer event listener (for exo player debug for example)
     */
    public VideoRendererEventListener getVideoDebugListener() {
        return player == null ? null : player.getRendererEventListener();
    }

    /**
     * @param mediaEventListener - to listen to media events like buffering etc..
     */
    public void removeMediaSourceEventListener(@NonNull MediaSourceEventListener mediaEventListener) {
        analyticsRegistry.removeMediaSourceListener(mediaEventListener);
        VideoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.removeMediaSourceListener(mediaEventListener);
        }
    }

    /**
     * Release an AnalyticsListener registration.
     *
     * @param analyticsListener The {@link AnalyticsListener} to unregister.
     * @see #addAnalyticsListener(AnalyticsListener)
     */
    public void removeAnalyticsListener(@NonNull AnalyticsListener analyticsListener) {
        analyticsRegistry.removeAnalyticsListener(analyticsListener);
        VideoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.removeAnalyticsListener(analyticsListener);
        }
    }

    /**
     * @return bitrate metrics data set
     */
    public List<Format> getTrackData() {
        // Returns a new empty list when there is no player.
        if (player == null) {
            return new ArrayList<Format>();
        }

        return player.getVideoFormats();
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    public boolean setVolume(float value) {
        return player.setVolume(value);
    }

    public float getVolume() {
        return player.getVolume();
    }

    /**
     * may be null if player in some incorrect state
     */
    public PlayMode getPlayMode() {
        // Returns the latest requested mode, which can differ from the mode in use. For example,
        // changePlayMode(HD) during a switch returns false, yet this then reports HD while
        // playMode is still the old mode.
        return pendingPlayMode == null ? this.playMode : this.pendingPlayMode;
    }

    public static String getVersion() {
        return "4.4.0";
    }

    public static int getVersionCode() {
        return 4;
    }

    /**
     * Registers the SDK version code and a "+HH:MM" time zone as Mixpanel super properties, which
     * are added to every later event.
     */
    private void registerDeviceProperties() {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar cal = Calendar.getInstance(tz, Locale.getDefault());
        SimpleDateFormat gmtFormater = new SimpleDateFormat("Z", java.util.Locale.UK);
        // Pattern Z formats the offset of the formatter's own time zone, the device default, for
        // the current instant. For example, "+0530" becomes "+05:30".
        String rawTimeZone = gmtFormater.format(cal.getTime());
        String timeZone = rawTimeZone.substring(0, 3) + ":" + rawTimeZone.substring(3, 5);

        JSONObject properties = new JSONObject();
        try {
            properties.put("Android SDK Version", SyvonexProcessor.getVersionCode()).put("Timezone", timeZone);
        }
        catch (JSONException ex) {

            android.util.Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
        mixpanel.registerSuperProperties(properties);
    }

    /**
     * With touches enabled, each call creates a fresh scale detector and installs touchListener on
     * the view; otherwise the view's touch listener is removed.
     */
    private void configureGestures() {
        if (view != null) {
            if (touchesEnabled) {
                scaleDetector = new ScaleGestureDetector(context, scaleListener);

                view.setOnTouchListener(touchListener);

            } else {
                view.setOnTouchListener(null);
            }
        }
        if (accelerometerEnabled && navigationSensor == null) {
            navigationSensor = new NavigationSensor(context, accelerometerListener);
        }
    }

    /**
     * An auth session counts as present only when both the signature and the token are non-null.
     */
    private boolean isSessionInitialized() {
        AuthInfoProvider provider = Auth.getInstance();
        return provider.getSignature() != null && provider.getToken() != null;
    }

    /**
     * The session's analytics flag marks a pending seek to its stored position. A successful seek
     * clears it, so it happens once; a failed one leaves it set for the next idle or ready
     * callback. For example, a stored 42000 with the flag set seeks to 42000 and then turns the
     * flag off.
     */
    private void restoreSavedOffset() {
        final StreamSession config = modeConfigs.get(getPlayMode());
        if (config.isAnalyticsEnabled() && jumpToTimestamp(config.getPosition())) {
            config.setAnalyticsEnabled(false);
        }
    }


    private String getStreamType() {
        if (player == null) {
            return "UNDEFINED";
        }
        return player.isLive() ? "Live" : "VOD";
    }


    private void clearTouchListener() {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }


    /**
     * Replaces any earlier Youbora plugin, then builds the options, plugin and adapter for the new
     * ExoPlayer instance. A Boolean true under VerboseLogAnalytics sets Youbora's log level to
     * verbose for the whole library.
     */
    private void initAnalytics(@NonNull SimpleExoPlayer player, StreamSession config) {
        if (youboraPlugin != null) {
            youboraPlugin.fireStop();
            youboraPlugin.removeAdapter();
        }


        analyticsConfig =
                new YouboraConfigurator(context, backendEnvironment, config,
                config.getAnalyticsSource());
        youboraPlugin = new Plugin(analyticsConfig.getOptions(), context.getApplicationContext());
        Object verboseLog = properties.get("VerboseLogAnalytics");
        if (verboseLog != null && verboseLog instanceof Boolean && (Boolean) verboseLog) {
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
        }

        youboraAdapter = new Exoplayer2Adapter(player);
        analyticsBridge.setPlugin(youboraPlugin);
        addAnalyticsListener(analyticsBridge);
        youboraAdapter.setBandwidthMeter(VideoPlayer.bandwidthMeter);
        // The parameter player is the ExoPlayer instance, while this.player is the VideoPlayer
        // wrapper that holds the track selector.
        youboraAdapter.setCustomEventLogger(this.player.trackSelector);
        youboraPlugin.setAdapter(youboraAdapter);
    }


    /**
     * starting is set before the pendingStop check, so a refused start is retried by stopRunnable.
     */
    private boolean startRendering(PlayMode mode) {
        starting = true;
        createRenderer(mode);
        if (pendingStop) {
            return false;
        }
        renderer.start();
        playerStarted = true;
        return true;
    }

    /**
     * Saves the play state and position, stops the current pipeline and builds a new player for
     * the mode. Rendering restarts from that player's onPlayerReady, which then replays any newer
     * request kept in pendingPlayMode.
     */
    private boolean switchMode(@NonNull PlayMode mode, boolean emulateClick) {
        if (!isModeAvailable(mode)) {

            Log.w(TAG, "Mode" + mode + " is not available");
            return false;
        }
        this.pendingPlayMode = mode;
        // Even a request for the mode already in use updates pendingPlayMode.
        if (this.playMode == mode && !emulateClick) { // there is no sense to switch unchanged mode

            return false;
        }
        if (this.initializing) {
            Log.w(TAG, "Player is Initializing at the moment.. Exiting. Mode To be switched:"
                    + pendingPlayMode);
            return false;
        }
        // After a finished switch, the intended state in playbackActive is kept. Otherwise the
        // current player's playWhenReady is the source.
        if (shouldRestorePlayback) {
            setPlaybackState(playbackActive);
        } else {
            setPlaybackState(player.isPlayWhenReady());
        }
        // Saved before stop() releases the player.
        this.lastOffset = (int) player.getCurrentPosition();
        this.stop();
        this.playMode = mode;
        this.initializing = true;

        // If stopRunnable has already cleared the old renderer, this builds one for the new mode.
        // Otherwise it only stops the old renderer's encoder and reapplies gestures, and the
        // replacement is built when start() runs after the old renderer finishes.
        this.createRenderer(mode);
        StreamSession config = modeConfigs.get(mode);
        // When ready, the new player reapplies the saved play state, starts rendering, seeks to
        // lastOffset and unblocks switches. It then replays a newer pending mode and forwards to
        // internalPlayerListener.
        this.player = new VideoPlayer(context, config,
                new OnPlayerReadyListener() {
                    @Override
                    public void onPlayerReady() {
                        setPlaybackState(playbackActive);
                        start();
                        player.seekTo(lastOffset);
                        initializing = false;
                        shouldRestorePlayback = true;
                        if (playMode != pendingPlayMode) {
                            changePlayMode(pendingPlayMode);
                        }
                        internalPlayerListener.onPlayerReady();

                    }

                    @Override
                    public void onError(Exception e) {
                        internalPlayerListener.onError(e);
                        initializing = false;
                    }

                    @Override
                    public void onPlayerCreated(SimpleExoPlayer player) {
                        internalPlayerListener.onPlayerCreated(player);
                    }

                    @Override
                    public void onPlayerStateChanged(int playbackState) {
                        internalPlayerListener.onPlayerStateChanged(playbackState);
                    }

                    @Override
                    public void onPlayerReleased() {
                        internalPlayerListener.onPlayerReleased();
                    }
                }, this.analyticsRegistry, this.player.showErrors);

        player.setSizeListener(videoSizeListener);
        SurfaceTexture texture = renderer.getSurfaceTexture();

        // If the renderer has no texture yet, the player gets a null surface until initRunnable
        // binds one.
        player.setSurface(texture == null ? null : new Surface(texture));
        this.player.prepare();
        return true;
    }

    private void setPlaybackState(boolean active) {
        playbackActive = active;
        playbackPaused = !active;
    }

    /**
     * A GLSurfaceView always yields a CameraRenderer. Otherwise HD and HIGHLIGHT use a
     * FrameRecorder and every other mode a RecordingRenderer. Each object serves as both renderer
     * and motion controller.
     */
    private void createRenderer(PlayMode mode) {
        if (renderer == null) {
            accelerometerReady = false;
            if (glSurfaceView != null) {
                CameraRenderer r = new CameraRenderer(texture, surfaceWidth, surfaceHeight,
                        frameListener, glSurfaceView);
                motionController = r;
                renderer = r;
                r.setSize(videoWidth, videoHeight);

            } else if (mode == PlayMode.HD || mode == PlayMode.HIGHLIGHT) {
                FrameRecorder f = new FrameRecorder(texture, surfaceWidth, surfaceHeight, frameListener);
                motionController = f;
                renderer = f;
                f.setSize(videoWidth, videoHeight);
            } else {
                RecordingRenderer r = new RecordingRenderer(texture, surfaceWidth, surfaceHeight,
                        frameListener);
                motionController = r;
                renderer = r;
                r.setSize(videoWidth, videoHeight);
            }

            renderer.setInitListener(rendererInitListener);
            // surface comes from the constructor or the last setTexture call.
            renderer.outputSurface = surface;

        } else {
            // An existing renderer is kept and only its encoder is stopped.
            renderer.stopEncoder();
        }

        // PANORAMIC installs touch handling, HD and HIGHLIGHT remove it, and other modes leave the
        // view's listener as it was.
        switch (mode) {
            case PANORAMIC:

                configureGestures();

                break;
            case HD:
            case HIGHLIGHT:
                clearTouchListener();
                break;
        }


    }

    private void sendSdkStartedEvent() {
        if (sdkStarted == false) {
            JSONObject properties = new Analytics.PropertiesBuilder().getProperties();
            Analytics.track(mixpanel, "SDKStarted", properties);
            sdkStarted = true;
        }
    }

    /**
     * Sends one event per mode with a positive time and flushes only if something was sent. For
     * example, HD 30 s and panoramic 0 s produce just PlayerTimeWatchedHD.
     */
    private void sendWatchTimeEvents(final MixpanelAPI mixpanel, long timeHD, long timePano, String streamType) {
        boolean watchHD = false;
        boolean watchPano = false;

        Analytics.PropertiesBuilder builder = new Analytics.PropertiesBuilder()
                .withVideoType(streamType);
        if (timeHD > 0) {
            watchHD = true;
            builder.withSeconds(timeHD);
            Analytics.track(mixpanel, "PlayerTimeWatchedHD", builder.getProperties());
        }
        if (timePano > 0) {
            watchPano = true;
            builder.withSeconds(timePano);
            Analytics.track(mixpanel, "PlayerTimeWatchedPano", builder.getProperties());
        }
        if (watchHD  || watchPano) {
            mixpanel.flush();
        }

    }

    public static final class Builder {
        private SyvonexPlayer syvonexPlayer;
        private Context context;
        private View targetView;
        private OnPlayerReadyListener readyListener;
        private SurfaceTexture surfaceTexture;
        private GLSurfaceView glSurfaceView;
        private TimeStampListener timeStampListener;
        private Surface outputSurface;
        /**
         * Both input sources are on unless the caller turns them off.
         */
        private boolean useAccelerometer = true;
        private boolean useTouches = true;
        private PlayMode mode;
        private int width;
        private int height;
        /**
         * One entry per mode; a later info call for the same mode replaces the earlier one.
         */
        private Map<PlayMode, StreamInfo> modeInfos = new HashMap<>();
        private final Map<String, Object> properties = new HashMap<>();
        private boolean enableErrorToasts = true;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * @param playable - playable event object received from VideoHub API
         * @return this
         */
        @NonNull
        public Builder info(@NonNull PlayableEvent playable) {
            return this.info(playable, true, null);
        }

        /**
         * @param playable        - playable event object received from VideoHub API
         * @return this
         */
        @NonNull
        public Builder info(@NonNull PlayableEvent playable, boolean analyticsEnabled, @Nullable AnalyticsDataSource source) {
            // The combined flag is true only when both analyticsEnabled and
            // playable.jumpToTimestamp are true. The first registered mode becomes the initial one
            // unless mode() sets another.
            modeInfos.put(playable.mode, new StreamInfo(playable.uri, playable.mode, playable.name, playable.isLive, true, analyticsEnabled && playable.jumpToTimestamp, playable.timestamp, source));
            if (mode == null) {
                mode = playable.mode;
            }
            return this;
        }

        public Builder info(@NonNull PlayMode mode, @NonNull Uri uri) throws IllegalArgumentException {
            return info(mode, uri, true, null);
        }

        public Builder info(@NonNull PlayMode mode, @NonNull Uri uri, boolean analyticsEnabled, @Nullable AnalyticsDataSource source) throws IllegalArgumentException {
            // The URI-only form registers a stream with no name, not live and without a timestamp.
            modeInfos.put(mode, new StreamInfo(uri, mode, null, false, true, analyticsEnabled, null, source));
            if (this.mode == null) {
                this.mode = mode;
            }
            return this;
        }

        public Builder enableErrorToastMessages(boolean enable) {
            enableErrorToasts = enable;
            return this;
        }

        public Builder property(@NonNull String key, Object value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Used as a fallback for the output texture, the gesture view and the size when those were
         * not given.
         */
        public Builder player(@NonNull SyvonexPlayer syvonexPlayer) {
            this.syvonexPlayer = syvonexPlayer;
            return this;
        }

        public Builder surface(@NonNull Surface surface) {
            this.outputSurface = surface;
            return this;
        }

        public Builder listener(@NonNull OnPlayerReadyListener readyListener) {
            this.readyListener = readyListener;
            return this;
        }

        public Builder surfaceView(@NonNull GLSurfaceView surfaceView) {
            this.glSurfaceView = surfaceView;
            return this;
        }

        public Builder texture(@NonNull SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            return this;
        }

        public Builder view(@NonNull View view) {
            this.targetView = view;
            return this;
        }

        /**
         * Sets the initial play mode
         */
        public Builder mode(@NonNull PlayMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * @param listener {@link TimeStampListener} to set
         * @return this
         */
        public Builder timeStampListener(@NonNull TimeStampListener listener) {
            this.timeStampListener = listener;
            return this;
        }

        /**
         * Defines if accelerometer must be used or not
         *
         * @param enabled - true by default
         * @return this
         */
        public Builder useAccelerometer(boolean enabled) {
            this.useAccelerometer = enabled;
            return this;
        }

        /**
         * Defines if touches must be used or not inside player to control playback and gestures
         *
         * @param enabled - true by default
         * @return this
         */
        public Builder useTouches(boolean enabled) {
            this.useTouches = enabled;
            return this;
        }

        /**
         * Checks run in order: context, mode, output, size. validateOutput and validateSize may
         * fill in texture, view and size from syvonexPlayer.
         */
        public SyvonexProcessor build() {

            if (context == null) {
                throw new IllegalArgumentException("Context is not set or is null");
            }
            if (mode == null) {
                throw new IllegalArgumentException("Mode should be set before use");
            }
            // Requires a registered, playable entry for the initial mode.
            validateMode(mode);
            validateOutput();
            validateSize();
            return new SyvonexProcessor(this);
        }

        private void validateSize() {
            if (targetView == null) {
                // Without an explicit view, gestures attach to syvonexPlayer, if one was given.
                targetView = syvonexPlayer;
            }
            // A size of 0 or less is taken from syvonexPlayer. If it is still 0 or less, build
            // fails.
            if (width <= 0) {
                if (syvonexPlayer != null) {
                    width = syvonexPlayer.getWidth();
                }
                if (width <= 0) {
                    throw new IllegalArgumentException("Width cannot be less or equal to 0");
                }

            }
            if (height <= 0) {
                if (syvonexPlayer != null) {
                    height = syvonexPlayer.getHeight();
                }
                if (height <= 0) {
                    throw new IllegalArgumentException("Height cannot be less or equal to 0");
                }

            }
        }

        private void validateOutput() {
            if (syvonexPlayer == null) {
                Log.i(TAG, "SyvonexPlayer == null: Automatic gesture detection not working.");
            }
            // The first output found wins: Surface, GLSurfaceView, SurfaceTexture, then the
            // texture of syvonexPlayer.
            if (outputSurface != null) {
                return;
            }
            if (glSurfaceView != null) {
                return;
            }
            if (surfaceTexture != null) {
                return;
            }

            if (syvonexPlayer != null) {
                // The player's texture view must already be available when build runs.
                if (!syvonexPlayer.getTextureView().isAvailable()) {
                    throw new IllegalArgumentException("SyvonexPlayer texture not ready; Please wait till SurfaceTexture will be created");
                }
                surfaceTexture = syvonexPlayer.getSurfaceTexture();
                return;
            }
            // All four outputs are null at this point, so the build fails.
            if (surfaceTexture == null && outputSurface == null && glSurfaceView == null && syvonexPlayer == null) {
                throw new IllegalArgumentException("Output object not set. Please provide one object from described: SyvonexPlayer / SurfaceTexture / GLSurfaceView / Surface");
            }
        }

        private void validateMode(PlayMode mode) {
            if (mode == null) {
                throw new IllegalArgumentException("Mode cannot be null");
            }
            StreamInfo config = modeInfos.get(mode);
            if (config == null) {
                throw new IllegalArgumentException("There is no info set for mode:" + mode.name());
            }
            if (!config.isPlayable()) {
                throw new IllegalArgumentException("Mode:" + mode.name() + "mode is not available");
            }
        }

    }
}
