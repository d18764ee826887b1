/*
 * Wraps one ExoPlayer instance for a stream session, creating it lazily and building an HLS or
 * progressive media source from the session's URI. It forwards player errors, state changes,
 * dropped frames and video size changes to an OnPlayerReadyListener and a VideoSizeListener. The
 * player, the cached media source and the needsPrepare and started flags are shared state.
 * preparePlay creates the player if needed, needs a surface set first, and prepares the source
 * before starting playback. release drops the player and resets the flags, so the next preparePlay
 * builds a fresh one. Video track choice goes through a DefaultTrackSelector whose overrides pin a
 * track or return to adaptive selection.
 */
package app.analytics;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.syvonex.player.sdk.OnPlayerReadyListener;
import com.syvonex.player.sdk.R;
import com.syvonex.player.sdk.exception.DroppedFramesException;

import app.util.DebugLog;
import app.analytics.listener.AnalyticsListenerRegistry;
import app.analytics.listener.BitrateEventLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class VideoPlayer {

    public static final int NO_TRACK = -1;
    public static final String TAG = "VideoPlayer";
    public static final int UNSET = -1;
    /**
     * Static, so every instance shares one bandwidth estimate; the same meter is given to each
     * player and to the data source factories.
     */
    public static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(null).build();
    /**
     * US locale with exactly two fraction digits, so 1.5 seconds formats as "1.50" regardless of
     * the device locale.
     */
    public static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

    static {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * When true, player errors are also shown to the user as a long Toast.
     */
    public final boolean showErrors;
    public final AnalyticsListenerRegistry listeners;
    public final DefaultTrackSelector trackSelector;
    public StreamSession sourceProvider;
    public long playbackPosition = 0;
    public OnPlayerReadyListener readyListener;
    /**
     * True until a source has been prepared on the current player; set again on error and on
     * release so the next preparePlay re-prepares.
     */
    public boolean needsPrepare = true;
    public boolean stopped = false;
    public DataSource.Factory dataSourceFactory;
    public Handler handler;
    public Context context;
    public Surface surface;
    public BaseMediaSource mediaSource;
    public SimpleExoPlayer player;
    public long startTime;
    /**
     * Set on the first STATE_READY after the player is created and cleared on release, so
     * onPlayerReady fires once per player.
     */
    public boolean started = false;
    public long[] positions;
    public VideoSizeListener sizeListener;
    public final AudioTapRenderer.Factory renderersFactory;
    /**
     * The decoder's latest output format, which ExoPlayer reports only with each frame; size changes pass it on.
     */
    public volatile MediaFormat outputFormat;
    /**
     * Registered on each created player; routes errors and state changes to readyListener.
     */
    public Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // The log includes the seconds elapsed since markStartTime, e.g. an error 2345 ms
            // after start logs "2.35".
            Log.e(TAG, DebugLog.message("playerFailed [")
                    .append(getElapsedText())
                    .append("]")
                    .toString(), error);

            // The listener receives the raw exception before any user message is built, whether or
            // not showErrors is set.
            if (readyListener != null) {
                readyListener.onError(error);
            }

            String errorString = null;
            if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) error.getCause();
                // A null codecInfo means no decoder was chosen, so the message names the MIME
                // type; otherwise a decoder was found but failed to start, and its name is shown.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                context.getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = context.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            context.getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            } else {
                errorString = error.getMessage();
            }

            if (null != errorString && showErrors) {
                Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
                Log.e(TAG, errorString);
            }

            // Marks the player for re-preparation so a later preparePlay calls prepare again on
            // the existing player.
            needsPrepare = true;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every state change is forwarded, while onPlayerReady below is guarded by started so
            // it runs once per player.
            if (readyListener != null)
                readyListener.onPlayerStateChanged(playbackState);

            if (playbackState == Player.STATE_READY && readyListener != null && !started) {
                started = true;
                readyListener.onPlayerReady();
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }
    };

    public VideoRendererEventListener rendererEventListener = new VideoRendererEventListener() {

        // Integer division truncates the window to whole seconds: 45 frames over 2500 ms are
        // reported as 45 over 2.
        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            // Dropped frames are passed to onError as an exception, with the count and the seconds
            // they were counted over.
            if (readyListener != null)
                readyListener.onError(new DroppedFramesException(count, (int) (elapsedMs / 1000)));
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            // Passes the latest decoder output format along with the size; it stays null until the
            // first frame's metadata arrives.
            if (null != sizeListener && null != player)
                sizeListener.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio, outputFormat);
        }
    };

    /**
     * A second path for size changes, registered as a video listener in createPlayer; it forwards
     * to the same sizeListener.
     */
    public VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            if (null != sizeListener && null != player)
                sizeListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio, outputFormat);
        }
    };

    @SuppressWarnings("SameParameterValue")
    public VideoPlayer(Context context, StreamSession sourceProvider, OnPlayerReadyListener listener, AnalyticsListenerRegistry listeners, boolean showErrors) {
        this.context = context;
        this.listeners = listeners;
        this.sourceProvider = sourceProvider;
        this.showErrors = showErrors;

        // Default parameters for this context; setSelectedTrack later derives new parameters from
        // these with buildUpon.
        DefaultTrackSelector.Parameters trackSelectorParameters
                = new DefaultTrackSelector.ParametersBuilder(context).build();
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // Adaptive selection picks among video tracks by bandwidth unless setSelectedTrack
        // installs an override.
        trackSelector = new DefaultTrackSelector(context, adaptiveTrackSelectionFactory);
        trackSelector.setParameters(trackSelectorParameters);
        readyListener = listener;
        // The no-argument Handler binds to the constructing thread's Looper; media source events
        // are delivered on it.
        handler = new Handler();
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        renderersFactory = new AudioTapRenderer.Factory(context);
    }

    /**
     * A no-op until a player exists; listeners in the registry are instead attached in
     * createPlayer.
     */
    public void addAnalyticsListener(AnalyticsListener listener) {
        if (player != null)
            player.addAnalyticsListener(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        if (player != null)
            player.removeAnalyticsListener(listener);
    }

    /**
     * Seeking is refused before a source has been prepared, or after an error or release, and
     * false tells the caller nothing happened.
     */
    public boolean seekTo(long time) {
        if (player != null && !needsPrepare) {
            player.seekTo(time);
            return true;
        } else {
            return false;
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
        }
    }

    /**
     * Only reaches the currently cached source; registry listeners are added when the source is
     * created.
     */
    public void addMediaSourceListener(MediaSourceEventListener listener) {
        if (mediaSource != null && listener != null) {
            mediaSource.addEventListener(handler, listener);
        }
    }

    public void removeMediaSourceListener(MediaSourceEventListener listener) {
        if (mediaSource != null && listener != null) {
            mediaSource.removeEventListener(listener);
        }
    }

    public void setSizeListener(VideoSizeListener listener) {
        sizeListener = listener;
    }

    /**
     * The surface is kept so preparePlay can attach it to a player created later.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null)
            player.setVideoSurface(surface);
    }

    public int getCurrentPosition() {
        if (player == null) {
            return -1;
        }
        return (int) player.getCurrentPosition();
    }

    public long getCurrentDuration() {
        return player != null ? player.getDuration() : -1;
    }

    public Renderer[] getRenderers() {
        // Returns an empty array while no player exists; with a player, the renderers held by the
        // factory.
        return player == null ? new Renderer[0] : renderersFactory.renderers;
    }

    public boolean setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
            return true;
        }
        return false;
    }

    public float getVolume() {
        return player == null ? -1 : player.getVolume();
    }

    /**
     * Only pauses; the player and its prepared source are kept, unlike release.
     */
    public void halt() {
        if (player != null)
            player.setPlayWhenReady(false);
        logEnd();
    }

    /**
     * The finally block makes onPlayerReleased run even when there is no player or player.release
     * throws.
     */
    public void release() {
        try {
            if (player != null) {
                // mediaSource is not cleared here, so the next prepare reuses the already built
                // source.
                playbackPosition = 0;
                player.release();
                player = null;
                started = false;
                needsPrepare = true;
            }
        } finally {
            if (readyListener != null)
                readyListener.onPlayerReleased();
        }
    }

    /**
     * Unlike preparePlay, this prepares without attaching the surface or starting playback, and
     * always calls player.prepare.
     */
    public void prepare() {

        if (player != null) {

            // Seeking before prepare makes playback begin at the stored position.
            player.seekTo(playbackPosition);
            prepareSource();
            player.prepare(mediaSource);
        } else {
            player = createPlayer();
            player.seekTo(playbackPosition);
            prepareSource();
            player.prepare(mediaSource);
        }

        needsPrepare = false;
    }

    /**
     * Restarts the elapsed-time clock used in log messages before anything else.
     */
    public void preparePlay() {
        markStartTime();
        if (needsPrepare) {
            if (player != null) {
                player.seekTo(playbackPosition);
            } else {
                player = createPlayer();
            }
        }

        // Without a surface the attempt is abandoned: the error goes to the listener, and the
        // player is paused and released, so needsPrepare stays true.
        if (null == surface) {
            reportError("loadError", new NullPointerException("Surface is not set"));
            halt();
            release();
            return;
        } else {
            player.setVideoSurface(surface);
        }

        // Skipped when the player is already prepared, so calling this after pause only resumes.
        if (needsPrepare) {
            prepareSource();
            player.prepare(mediaSource);
        }

        needsPrepare = false;
        player.setPlayWhenReady(true);
    }

    public boolean isLive() {
        return player != null && player.isCurrentWindowDynamic();
    }

    public boolean isPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    public float getSpeed() {
        return player == null ? -1 : player.getPlaybackParameters().speed;
    }

    /**
     * A track of UNSET removes any override and returns to adaptive selection; any other value
     * pins that index within track group 0.
     */
    public void setSelectedTrack(int track) {

        if (player == null) {
            Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
            return;
        }

        // Used only as a guard that an enabled or started video renderer exists; the loop below
        // finds video renderers through the mapped track info.
        int index = findVideoRendererIndex();
        if (index == NO_TRACK) {
            Log.e(TAG, "setSelectedTrack -> Fail. Player not ready. Please start playing");
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon();

        for (int i = 0; i < trackInfo.getRendererCount(); ++i) {

            if (C.TRACK_TYPE_VIDEO == trackInfo.getRendererType(i)) {

                // Earlier overrides are cleared and the renderer re-enabled first, so at most one
                // override remains per video renderer.
                parametersBuilder.clearSelectionOverrides(i)
                        .setRendererDisabled(
                                i,
                                false);

                if (track != UNSET) {
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(
                            0,
                            new int[]{track});

                    parametersBuilder.setSelectionOverride(
                            i,
                            trackInfo.getTrackGroups(i),
                            override);

                }
            }
        }
        // Applying the builder makes the selector reselect tracks with the new parameters.
        trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Returns the first track of the current override on the active video renderer, or UNSET when
     * adaptive selection is in effect or no video renderer is active.
     */
    public int getSelectedTrack() {

        if (trackSelector == null) {
            Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
            return UNSET;
        }

        int index = findVideoRendererIndex();
        if (index == UNSET) {
            Log.e(TAG, "getSelectedTrack -> Fail. Player not ready. Please start playing");
            return UNSET;
        }

        int result = UNSET;
        TrackGroupArray trackGroupArray = getVideoTrackGroups();

        DefaultTrackSelector.SelectionOverride override =
                trackSelector.getParameters().getSelectionOverride(index, trackGroupArray);

        if (override != null && override.tracks.length != 0) {
            result = override.tracks[0];
        }

        return result;
    }

    private String getElapsedText() {
        long elapsedMS = SystemClock.elapsedRealtime() - startTime;
        return formatTime(elapsedMS);
    }

    /**
     * Assigns the player field itself as well as returning it, so the listeners below can be
     * attached to it.
     */
    private SimpleExoPlayer createPlayer() {
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .build();

        BitrateEventLogger logger = new BitrateEventLogger(trackSelector);
        player.addAnalyticsListener(logger);

        // Routes dropped-frame and size events from the analytics stream into
        // rendererEventListener, which forwards them to the registered listeners.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
                rendererEventListener.onDroppedFrames(droppedFrames, elapsedMs);
            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                rendererEventListener.onVideoSizeChanged(videoSize);
            }
        });
        // Records the decoder output format for each rendered frame so size callbacks can pass on
        // the latest one.
        player.setVideoFrameMetadataListener((presentationTimeUs, releaseTimeNs, format, mediaFormat) -> outputFormat = mediaFormat);
        player.addVideoListener(videoListener);
        player.addListener(playerListener);

        // Registry listeners are attached only here, once per created player.
        for (AnalyticsListener analyticsListener : listeners.getAnalyticsListeners()) {
            player.addAnalyticsListener(analyticsListener);
        }

        // Called last, after every listener is attached.
        if (readyListener != null)
            readyListener.onPlayerCreated(player);

        return player;
    }

    /**
     * Builds the media source only once; later prepares reuse the cached source.
     */
    private void prepareSource() {
        String overrideExtension = "";

        if (mediaSource == null)
            mediaSource = createMediaSource(sourceProvider.getUri(), overrideExtension);
    }

    private BaseMediaSource createMediaSource(Uri uri, String overrideExtension) {

        // With no override extension, the type is inferred from the URI path, e.g. a path ending
        // in .m3u8 gives TYPE_HLS and one ending in .mp4 gives TYPE_OTHER.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri.getPath())
                : Util.inferContentType("." + overrideExtension);
        BaseMediaSource mediaSource;
        switch (type) {

            case C.TYPE_HLS: {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(DrmSessionManager.getDummyDrmSessionManager())
                        .createMediaSource(uri);
            }
            break;

            case C.TYPE_OTHER: {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(DrmSessionManager.getDummyDrmSessionManager())
                        .createMediaSource(uri);
            }
            break;

            // Other types, such as DASH or SmoothStreaming, are rejected with an exception.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        // Registry media source listeners get events through the handler created in the
        // constructor.
        for (MediaSourceEventListener eventListener : listeners.getMediaSourceListeners()) {
            mediaSource.addEventListener(handler, eventListener);
        }

        return mediaSource;
    }

    /**
     * Lists every format in every video track group; empty when there is no player or no mapped
     * track info yet.
     */
    public List<Format> getVideoFormats() {
        List<Format> result = new ArrayList<>();
        TrackGroupArray videoTrackGroupArray = getVideoTrackGroups();

        appendFormats(result, videoTrackGroupArray);
        return result;
    }

    private void appendFormats(List<Format> result, TrackGroupArray trackGroupArray) {

        if (null == trackGroupArray) {
            Log.w(TAG, "getFormatList:  Track group Array is null..");
            return;
        }

        for (int i = 0; i < trackGroupArray.length; ++i) {

            TrackGroup trackGroup = trackGroupArray.get(i);
            for (int j = 0; j < trackGroup.length; ++j) {
                Format format = trackGroup.getFormat(j);
                result.add(format);
            }
        }
    }

    /**
     * Returns the first video renderer that is enabled or started, so before tracks are selected
     * it returns NO_TRACK.
     */
    private int findVideoRendererIndex() {
        if (player != null) {
            int rendererCount = player.getRendererCount();

            for (int i = 0; i < rendererCount; ++i) {

                Renderer renderer = getRenderers()[i];
                int trackType = renderer.getTrackType();
                if (trackType == C.TRACK_TYPE_VIDEO) {

                    int state = renderer.getState();
                    if (state == Renderer.STATE_ENABLED || state == Renderer.STATE_STARTED) {
                        return i;
                    }
                }
            }
        }
        return NO_TRACK;
    }

    /**
     * Takes the first renderer of video type regardless of its state, and returns null when no
     * track info has been mapped yet.
     */
    private TrackGroupArray getVideoTrackGroups() {

        if (player != null) {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            int rendererCount = player.getRendererCount();

            for (int i = 0; i < rendererCount; ++i) {

                if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    return mappedTrackInfo != null ? mappedTrackInfo.getTrackGroups(i) : null;
                }
            }

        }

        return null;
    }

    /**
     * Ignored until the first STATE_READY has been reached.
     */
    public void pause() {
        if (player != null && started) {
            player.setPlayWhenReady(false);
        }
    }

    private void reportError(String error, Exception e) {

        if (readyListener != null)
            readyListener.onError(e);

        Log.e(TAG, DebugLog.message("internalError [").append(getElapsedText()).append(", ").append(error).append("]").toString(), e);
    }

    /**
     * Converts milliseconds to seconds as a float, e.g. 1500 becomes "1.50".
     */
    private String formatTime(long milliseconds) {
        return numberFormat.format(milliseconds / 1000f);
    }

    /**
     * Null while no player exists, so callers cannot receive events for a player not yet created.
     */
    public VideoRendererEventListener getRendererEventListener() {
        return player == null ? null : rendererEventListener;
    }

    /**
     * The default factory reads local, asset and content URIs itself and hands network URIs to the
     * HTTP factory.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given name with app and platform details.
        String userAgent = Util.getUserAgent(context, "MediaClient");
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public void logEnd() {
    }

    /**
     * With an existing player this resumes playback whether or not it has started; without one, it
     * runs the full preparePlay path.
     */
    public void play() {
        if (player != null && started) {
            player.setPlayWhenReady(true);
        } else if (player != null) {
            player.setPlayWhenReady(true);
        } else
            preparePlay();
    }

    public void markStartTime() {
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Receives the video size with the rotation not applied by the renderer, the pixel aspect
     * ratio and the latest decoder output format, which may be null.
     */
    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio, MediaFormat format);
    }

}
