/*
 * Runs the player screen from layout binding to teardown. onViewCreated wires the controls
 * presenter, helpers and listeners, then calls startPlayback. startPlayback builds the processor
 * only once the player view's texture exists and the local-source check is done; the texture
 * callbacks, the source-check callbacks and onRetry call it again, and releaseProcessor undoes it.
 * A mode switch saves the position per mode in playerState, converts it for the new stream and
 * leaves it in pendingSeek for onPlayerReady. playerState and generatingClips survive in the saved
 * state, and analytics events can wait in batch until the host sends extra properties.
 */
package com.syvonex.playerui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.clipping.api.data.SourceData
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.model.Failure
import com.syvonex.core.model.VideoMode
import com.syvonex.core.player.Action
import com.syvonex.core.player.IPlugin
import com.syvonex.core.player.ITimeObserver
import com.syvonex.core.player.MissingAccessException
import com.syvonex.player.sdk.DefaultAnalyticsDataSource
import com.syvonex.player.sdk.EntityType
import com.syvonex.player.sdk.OnPlayerReadyListener
import com.syvonex.player.sdk.PlayMode
import com.syvonex.player.sdk.SyvonexPlayer
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.sdk.exception.DroppedFramesException
import com.syvonex.player.sdk.service.TimeStampService
import com.syvonex.player.sdk.service.api.data.EventData
import com.syvonex.playerui.MixpanelEvent.Companion.track
import com.syvonex.playerui.customview.CustomProgressBar
import com.syvonex.playerui.customview.SeekBarWithTags
import com.syvonex.playerui.model.UpdateScreenModeRequest
import com.syvonex.playerui.presentation.tagging.ActionType
import com.syvonex.playerui.presentation.tagging.ActionTypeFactory
import com.syvonex.playerui.ui.menu.OperationsView
import com.syvonex.playerui.ui.player.PlayerControls
import com.syvonex.playerui.ui.player.PlayerControls.ControlId
import com.syvonex.tagging.TaggingService
import com.syvonex.tagging.model.Section
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagsResult
import java.util.Date
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The player screen. It binds the fragment layout, builds the SyvonexProcessor on the
 * SyvonexPlayer view once its texture is ready, and joins the controls, the menus, the timeline
 * tags, clip recording, section marking, the analytics and the plugin API to it.
 */
internal class PlayerFragmentImpl : BasePlayerFragment(), PlayerControls.InteractionListener,
    PlayerControls.ControlsListener, TaggingView, TimelineTagsView, ClippingCallback, ClipPollingView,
    TimeConversionListener, VideoErrorView, PlayerEventListener, OperationsView.InteractionListener,
    CommonOperationsAdapter.AdapterListener, SeekBarWithTags.TagInteractionListener,
    PermissionRequester, PlayModeCallback {

    // Views, set and cleared by PlayerLayoutBinding.
    @JvmField var root: RelativeLayout? = null
    /**
     * Used with !! in onViewCreated and startPlayback, so the binding must have set it before
     * either of them runs.
     */
    @JvmField var player: SyvonexPlayer? = null
    @JvmField var progressBar: CustomProgressBar? = null
    @JvmField var loadingBar: ProgressBar? = null
    @JvmField var eventNameView: TextView? = null
    /**
     * Read in onViewCreated just after the binding is created; an unset lateinit would throw
     * there.
     */
    lateinit var playerControls: PlayerControls
    lateinit var operationsView: OperationsView
    @JvmField var liveView: View? = null
    @JvmField var cutClipLabel: TextView? = null
    @JvmField var recordCountdown: TextView? = null
    @JvmField var startStopRecordingButton: Button? = null
    @JvmField var cutClipPano: FrameLayout? = null
    @JvmField var cutCloseButton: ImageView? = null
    @JvmField var cutSectionLabel: TextView? = null
    @JvmField var markStartEndButton: Button? = null
    @JvmField var cutSectionPano: FrameLayout? = null
    @JvmField var cutSectionCloseButton: ImageView? = null

    /**
     * The fragment's arguments must hold an InfoContainer under INFO_CONTAINER; otherwise the
     * first read throws.
     */
    val infoContainer: InfoContainer by lazy { requireArguments().getParcelable<InfoContainer>(INFO_CONTAINER)!! }

    /**
     * Non-null only between startPlayback and releaseProcessor; callers read it null-safely, so
     * input that arrives without a processor does nothing.
     */
    var processor: SyvonexProcessor? = null

    /** The controls' state, which the presenter in `controls` renders. */
    var playerState: PlayerState? = null

    /** The timeline's tag session; tags are added to the server only while it exists. */
    var taggingPresenter: TaggingPresenter? = null

    lateinit var toastProvider: ToastPresenter

    /** Logs what analytics cannot resolve, such as a missing stream type. */
    val errorLogger: ErrorLogger = CrashLoggerFactory()

    /** Set while the add-tag menu holds playback paused; [isPaused] tells whether it was paused before. */
    var isButtonsShown = false
        private set
    var isPaused = false
        private set

    /** The furthest position a seek may reach. */
    val seekPosition: Long get() = processor?.duration ?: 0L

    /**
     * Called once in onDestroyView after super, then dropped.
     */
    private var binding: ActionListener? = null
    private lateinit var playModes: PlayModeController
    private lateinit var sourceChecker: PlaybackSourceChecker
    private lateinit var errorMapper: PlaybackErrorMapper
    private lateinit var errorPresenter: VideoErrorPlaybackPresenter
    private lateinit var timeConverter: TimeConverter
    private val mixpanel: MixpanelAPI by lazy { MixpanelAPI.getInstance(requireContext(), getString(R.string.syvonex_player_mixpanel_token)) }
    /**
     * Holds events, and the host's extra properties that go with every tracked event, until
     * setAdditionalMixpanelAnalytics flushes it.
     */
    private val batch = EventBatch()
    /**
     * Main-thread handler used by the clip polling and by the progress notifier.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Counts watched seconds per play mode between start and stop; sendWatchTime reads and resets
     * it.
     */
    private val watchTime = PlayTimeTracker()
    private var clippingPresenter: ClippingPresenter? = null
    private var clipPolling: ClipPollingPresenter? = null
    /**
     * Ids of clips the server is still generating; saved with the state and fed back to
     * clipPolling on restore.
     */
    private var generatingClips = GeneratingClipsState()
    private var sectionMarker: SectionMarker? = null
    private var operationsAdapter: RecyclerView.Adapter<*>? = null
    /**
     * The labelled qualities last shown by showMenu; onStreamSelected indexes into this list.
     */
    private var qualities: List<FormatModel> = emptyList()
    /**
     * Set and cleared by the texture callbacks; startPlayback needs it to be true.
     */
    private var surfaceReady = false
    /**
     * The position to jump to once the processor is ready; set by startPlayback and
     * onTimeConverted, and cleared in onPlayerReady.
     */
    private var pendingSeek: Long? = null
    /**
     * Whether onStop paused a playing video, so that onStart resumes only in that case.
     */
    private var resumeOnStart = false
    /**
     * These three keep values that are set before the view exists, so that onViewCreated can apply
     * them.
     */
    private var topLeftLogo: Drawable? = null
    private var topRightLogo: Drawable? = null
    private var title: String? = null

    /** Ticks on its timer thread; the position is read on the main thread, which owns the player. */
    private val progressNotifier by lazy {
        // The FutureTask is posted to the main handler and awaited with get(), so the timer thread
        // blocks until the main thread has read the offset; it yields null when there is no
        // processor.
        ProgressNotifier { FutureTask { processor?.currentOffset?.toLong() }.also { mainHandler.post(it) }.get() }
    }

    private val eventId get() = infoContainer.eventId
    private val isLive get() = PlaybackUtils.isLive(infoContainer)

    override fun getTimeline(): ProgressNotifier = progressNotifier

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.syvonex_player_fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created first, because the lateinit views used below are set through it.
        binding = PlayerLayoutBinding(this, view)
        val context = requireContext()
        val ui = infoContainer.ui
        toastProvider = ToastPresenterImpl(requireActivity())
        // The controller decides which modes have a source; this fragment is its one callback.
        playModes = PlayModeSourceSet(infoContainer).apply { setCallback(this@PlayerFragmentImpl) }
        // A restored state is also pushed back into the controls; otherwise a fresh state starts
        // for them.
        val state = savedInstanceState?.getParcelable<PlayerState>(STATE_CONTROLS)?.also { playerControls.setPlayerState(it) }
            ?: PlayerState(playerControls)
        playerState = state
        controls = PlayerControlsPresenter(playerControls, state).apply {
            // Adding tags, cutting clips and marking sections need an event id; without one these
            // controls stay disabled.
            setAddTagEnabled(ui.enableAddingTags && eventId != null)
            setLive(isLive)
            setMaximized(!MediaUtils.isPortrait(resources))
            setMenuEnabled(ui.showPlayerMenu)
            setCutClipEnabled(ui.enableClipping && eventId != null)
            setCutSectionEnabled(ui.enableSection && eventId != null)
            setHighlightEnabled(playModes.isAvailable(PlayMode.HIGHLIGHT))
            setHdEnabled(playModes.isAvailable(PlayMode.HD))
            setPanoEnabled(playModes.isAvailable(PlayMode.PANORAMIC))
            // Min/max and back appear only when the host gave the matching listener.
            setMinMaxEnabled(fullScreenListener != null)
            setBackButtonEnabled(closeListener != null)
            setControlsVisible(true)
            setPlayMode(ui.defaultPlayMode)
        }
        playerControls.setPlayerControlsViewModel(controls)
        playerControls.setInteractionListener(this)
        playerControls.setPlayerControlsListener(this)
        // A title set before the view existed wins over the one in infoContainer.
        playerControls.setText(ControlId.EVENT_NAME, title ?: infoContainer.title)
        topLeftLogo?.let { setTopLeftLogo(it) }
        topRightLogo?.let { setTopRightLogo(it) }
        playerControls.seekBarWithTags.apply {
            setProgressListener(SeekBarProgressListener(this@PlayerFragmentImpl))
            setLiveClickListener(TimestampJumpListener(this@PlayerFragmentImpl))
            setTagInteractionListener(this@PlayerFragmentImpl)
            setTagsVisible(ui.enableShowingTags)
        }

        errorMapper = PlaybackErrorMapper(context)
        // The presenter's settings are kept in the private preferences file PREFS.
        errorPresenter = VideoErrorPlaybackPresenter(this, SharedPrefsConfigStore(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)))
        timeConverter = TimeConverter(this, TimeStampService(context))
        clipPolling = ClipPollingPresenter(context, this, mainHandler)
        savedInstanceState?.getParcelable<GeneratingClipsState>(STATE_CLIPS)?.let { saved ->
            generatingClips = saved
            // Polling restarts for each id that was saved before recreation.
            saved.currentlyGeneratingClipIdList.forEach { clipPolling?.addClip(it) }
            // The progress indicator stays on while any restored clip is still generating.
            controls?.setExecutionProgressEnabled(saved.currentlyGeneratingClipIdList.isNotEmpty())
        }
        // The tag session exists only for an event.
        eventId?.let { taggingPresenter = TaggingPresenter(TaggingService(context), this, it, isLive) }
        // Sent only on a first open, not when the screen is restored from saved state.
        if (savedInstanceState == null) dispatchEvent(OpenedPlayerEvent(infoContainer, isOffline()))
        // From Android 12 the call state is given only with READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE)
        }

        // The notifier starts now; progressObserver ignores ticks until a processor reports a
        // positive duration.
        progressNotifier.addObserver(progressObserver)
        progressNotifier.start()
        // Its onSurfaceTextureAvailable sets surfaceReady and retries startPlayback.
        player!!.setSurfaceTextureListener(surfaceListener)
        // A tap on the video brings the controls back. In panoramic the processor's touch listener
        // takes the touches and makes this call itself; in HD and highlights it has none.
        player!!.setOnClickListener { playerControls.restoreControls() }
        // Its callbacks, onSourceCheckFinished and onPermissionGranted, call startPlayback again.
        sourceChecker = PlaybackSourceChecker(toastProvider, this)
        sourceChecker.prepare(this, infoContainer)
        // Returns early unless the texture and the source check are both already done.
        startPlayback()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both of these are read back in onViewCreated.
        playerState?.let { outState.putParcelable(STATE_CONTROLS, it) }
        outState.putParcelable(STATE_CLIPS, generatingClips)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape counts as maximized.
        controls?.setMaximized(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onStart() {
        super.onStart()
        if (resumeOnStart) play()
        // Cleared after use, so a later start with no stop in between does not resume.
        resumeOnStart = false
    }

    override fun onStop() {
        // Read before pause() changes the playback state.
        resumeOnStart = isPlaying()
        pause()
        // Watch time is reported at every stop and then reset, so each visible stretch is reported
        // once.
        sendWatchTime()
        super.onStop()
    }

    override fun onDestroyView() {
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.listen(callListener, PhoneStateListener.LISTEN_NONE)
        // Stopped first, before the presenters and the processor go.
        progressNotifier.stop()
        clippingPresenter?.dispose()
        clippingPresenter = null
        sectionMarker?.dispose()
        sectionMarker = null
        clipPolling?.dispose()
        clipPolling = null
        taggingPresenter?.dispose()
        taggingPresenter = null
        timeConverter.dispose()
        errorPresenter.dispose()
        // The processor is stopped after the presenters that use it are disposed.
        releaseProcessor()
        super.onDestroyView()
        // Runs after super.onDestroyView; the binding is then dropped, so a new view gets a new
        // one.
        binding?.onAction()
        binding = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Default handling runs unless the permission helper exists and returns true, which means
        // it took the result.
        if (sourceChecker.permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults) != true) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Playback

    private val surfaceListener = object : SyvonexPlayer.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            surfaceReady = true
            startPlayback()
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // startPlayback will not build again until the texture returns.
            surfaceReady = false
            // The view leaves before onDestroyView: a recording still going on is handed in while
            // the processor still has its position.
            clippingPresenter?.dispose()
            clippingPresenter = null
            releaseProcessor()
            // Returning true lets the view release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            processor?.setSurfaceSize(width, height)
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    /** Builds and starts the processor once the texture is ready and the local files are checked. */
    private fun startPlayback() {
        // Allows at most one processor at a time; it also waits for the texture, and for the
        // source check to finish or the permission to be granted.
        if (processor != null || !surfaceReady || !(sourceChecker.finished || sourceChecker.permissionGranted)) return
        val modes = PlayMode.values().filter { playModes.isAvailable(it) }
        // With no playable mode there is nothing to build.
        if (modes.isEmpty()) return
        // Picks the restored mode, else the configured default, else the first available one; e.g.
        // a restored panoramic mode whose source was disabled gives way to the default.
        val mode = playerState?.playMode?.takeIf { it in modes } ?: infoContainer.ui.defaultPlayMode.takeIf { it in modes } ?: modes[0]
        val builder = SyvonexProcessor.Builder(requireContext()).player(player!!).listener(readyListener).mode(mode)
        // Every available mode is registered with its URI, which must not be null, so the
        // processor holds each stream it may switch to.
        modes.forEach { builder.info(it, playModes.getUri(it)!!, true, analyticsSource(it)) }
        // A saved position of 0, or none, means no jump.
        pendingSeek = playerState?.getPositionForMode(mode)?.takeIf { it > 0 }
        // A new processor plays once ready, whatever state was restored before it.
        controls?.setPlaybackState(PlaybackState.UNDEFINED)
        processor = builder.build().apply {
            setOnClickListener { playerControls.restoreControls() }
            // Motion control is on unless the restored state turned it off.
            useAccelerometerToMove(playerState?.useAccelerometer ?: true)
            start()
        }
        controls?.setPlayMode(mode)
    }

    private fun releaseProcessor() {
        // The watch timer stops and the controls leave the playing state, since no processor is
        // left to play.
        processor?.stop()
        processor = null
        watchTime.stop()
        controls?.setPlaybackState(PlaybackState.UNDEFINED)
    }

    /** What Youbora reports for the stream played in [mode]. */
    private fun analyticsSource(mode: PlayMode) = DefaultAnalyticsDataSource.Builder()
        .isLive(isLive)
        .contentTitle(infoContainer.title)
        .entityId(infoContainer.entityId)
        .eventId(eventId)
        .sportType(infoContainer.sportType.value)
        .entityType(if (infoContainer.entity == CUT_CLIP) EntityType.Clip else if (mode == PlayMode.PANORAMIC) EntityType.EventPano else EntityType.EventHD)
        .tenant(infoContainer.analyticsDataSource?.tenant)
        .categoryName(infoContainer.analyticsDataSource?.categoryName)
        .clubId(infoContainer.analyticsDataSource?.clubId)
        .clubName(infoContainer.analyticsDataSource?.clubName)
        .teamId(infoContainer.analyticsDataSource?.teamId)
        .teamName(infoContainer.analyticsDataSource?.teamName)
        .systemId(infoContainer.analyticsDataSource?.systemId)
        .systemName(infoContainer.analyticsDataSource?.systemName)
        .userData(infoContainer.analyticsDataSource?.userData)
        .build()

    private val readyListener = object : OnPlayerReadyListener {
        override fun onPlayerReady() {
            // A ready report that arrives after the processor was released is ignored.
            val processor = processor ?: return
            // Posted, so that it follows the processor's own seek to its saved position.
            pendingSeek?.let { view?.post { processor.jumpToTimestamp(it) } }
            // Cleared so that the jump is applied only once.
            pendingSeek = null
            playerControls.seekBarWithTags.setLiveIndicatorVisibility(isLive)
            // A mode switch keeps the processor's play state: a paused screen stays paused.
            if (playerState?.isPaused != true) {
                controls?.setPlaybackState(PlaybackState.PLAYING)
                watchTime.start(processor.playMode)
            }
            // Tags are reloaded for the video mode now playing.
            taggingPresenter?.run { videoMode = PlaybackUtils.toVideoMode(processor.playMode); reloadTimelineItems() }
            // Action observers learn that playback has begun.
            actionObservers.notifyObservers(Action.PLAYBACK_STARTED)
        }

        override fun onError(e: Exception) {
            // Dropped frames come this way too; playback goes on through them.
            if (e is DroppedFramesException) return
            // Shows the mapped message, reports the failure and tells errorPresenter.
            errorMapper.showPlaybackError(e, this@PlayerFragmentImpl)
            dispatchEvent(PlaybackFailedEvent(infoContainer, streamType(), isOffline()))
            errorPresenter.onPlaybackError()
        }

        override fun onPlayerCreated(player: SimpleExoPlayer) {}

        override fun onPlayerStateChanged(playbackState: Int) {
            // The loading spinner shows only while buffering.
            progressBar?.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            // At the end the controls show paused and the watch timer stops; the processor is
            // kept.
            if (playbackState == Player.STATE_ENDED) {
                controls?.setPlaybackState(PlaybackState.PAUSED)
                watchTime.stop()
                actionObservers.notifyObservers(Action.PLAYBACK_ENDED)
            }
        }

        override fun onPlayerReleased() {}
    }

    private val progressObserver = object : ITimeObserver {
        override fun onProgressUpdate(currentTime: Long) {
            val duration = processor?.duration ?: return
            // Nothing is shown until the duration is known and above 0.
            if (duration <= 0) return
            playerControls.seekBarWithTags.apply {
                // Millisecond values are narrowed to Int for the seek bar.
                max = duration.toInt()
                setProgress(currentTime.toInt())
                // For live, the live marker sits at the end of the known duration.
                if (isLive) setLiveIndicatorProgress(duration.toInt())
            }
            playerControls.setText(ControlId.DURATION, formatTime(duration))
            // Also stores the position in playerState.
            showPosition(currentTime.toInt())
        }
    }

    /** Shows [position] as the playback position. */
    fun showPosition(position: Int) {
        // Kept in playerState so that the saved state carries the latest position.
        playerState?.setPosition(position.toLong())
        playerControls.setText(ControlId.PROGRESS, formatTime(position.toLong()))

    }

    /**
     * Whole seconds, truncated; e.g. 61500 ms becomes 61 s before formatting.
     */
    private fun formatTime(millis: Long) = StringUtils.formatDuration(TimeUnit.MILLISECONDS.toSeconds(millis))

    /**
     * Decides from the controls' state, through isPlaying.
     */
    fun togglePlayPause() = if (isPlaying()) pause() else play()

    fun clearButtonsShown() {
        isButtonsShown = false
    }

    // IPlayer

    override fun play() {
        val processor = processor ?: return
        processor.resume()
        controls?.setPlaybackState(PlaybackState.PLAYING)
        // Restarts the watch timer for the current mode.
        watchTime.start(processor.playMode)
    }

    override fun pause() {
        // pause() gives Unit, so ?: return fires only when there is no processor.
        processor?.pause() ?: return
        controls?.setPlaybackState(PlaybackState.PAUSED)
        watchTime.stop()
    }

    /**
     * Returns false when there is no processor.
     */
    override fun seekTo(time: Long): Boolean = processor?.jumpToTimestamp(time) ?: false

    /**
     * Read from the controls' state rather than from the processor.
     */
    override fun isPlaying(): Boolean = playerState?.isPlaying == true

    /**
     * True only for a live stream that MediaUtils does not find out of sync.
     */
    override fun isPlayingAtLivePosition(): Boolean = isLive && !MediaUtils.isPlaybackOutOfSync(infoContainer, processor)

    override val duration: Long? get() = processor?.duration

    override val currentOffset: Long? get() = processor?.currentOffset?.toLong()

    // PlayerScreen, OnStartConfiguration and UIPluginReceiver

    override fun getPlayMode(): PlayMode = processor?.playMode ?: infoContainer.ui.defaultPlayMode

    override val isRecordingClip: Boolean get() = clippingPresenter?.isRecordingActive == true

    override fun hideMenu() {
        operationsView.visibility = View.GONE
    }

    override fun hideControls() {
        playerControls.animateControls(View.INVISIBLE, true)
    }

    override fun setAdditionalMixpanelAnalytics(mixpanelAnalyticsData: Map<String, String?>) {
        // Properties are kept for all later events. The batch is then marked flushed so that
        // dispatchEvent tracks directly, and held events are sent in order with the new
        // properties.
        mixpanelAnalyticsData.forEach { (key, value) -> batch.properties.put(key, value) }
        batch.flushed = true
        batch.events.forEach { track(it) }
        batch.events.clear()
    }

    override fun reloadTimelineItems() {
        // Cleared first so that the reload does not show tags twice.
        playerControls.seekBarWithTags.clearTags()
        taggingPresenter?.start()
    }

    override fun setTopLeftLogo(drawable: Drawable) {
        topLeftLogo = drawable
        // Stored either way and applied now only if the view exists; otherwise onViewCreated
        // applies it.
        if (view != null) playerControls.eventLogo.setImageDrawable(drawable)
    }

    override fun setTopRightLogo(drawable: Drawable) {
        topRightLogo = drawable
        if (view != null) playerControls.applicationLogo.setImageDrawable(drawable)
    }

    override fun setTitle(title: String) {
        this.title = title
        if (view != null) playerControls.setText(ControlId.EVENT_NAME, title)
    }

    /** Places a plugin's overlay over the video; only the plugin holding the blocking permission may. */
    override fun setVideoOverlayView(videoOverlay: ViewGroup?, lock: IPlugin) {
        if (pluginRef?.get() != lock) throw MissingAccessException()
        // Any previous overlay is removed first; a null overlay only removes it.
        container?.let { root?.removeView(it) }
        container = videoOverlay
        // The new overlay is added last and full size, so it sits over the video.
        videoOverlay?.let { root?.addView(it, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)) }
    }

    // Controls

    override fun onControlClicked(controlId: ControlId) {
        val processor = processor
        when (controlId) {
            ControlId.PLAY_PAUSE -> togglePlayPause()
            // Forward jumps stop at the duration; e.g. at 58 s of 60 s, FORWARD_5 goes to 60 s,
            // not 63 s.
            ControlId.FORWARD_5 -> processor?.let { it.jumpToTimestamp(minOf(it.currentOffset + 5000L, it.duration)) }
            ControlId.FORWARD_30 -> processor?.let { it.jumpToTimestamp(minOf(it.currentOffset + 30000L, it.duration)) }
            // Backward jumps pass seconds, not milliseconds.
            ControlId.BACKWARD_5 -> processor?.jumpBackwards(5)
            ControlId.BACKWARD_30 -> processor?.jumpBackwards(30)
            ControlId.MIN_MAX -> {
                // A null state counts as not maximized, so the first tap maximizes.
                val maximize = playerState?.maximized != true
                controls?.setMaximized(maximize)
                // The host resizes the screen; the controls already show the new state.
                fullScreenListener?.onClicked(if (maximize) UpdateScreenModeRequest.MAKE_FULLSCREEN else UpdateScreenModeRequest.MINIMISE)
            }
            ControlId.BACK_BUTTON -> closeListener?.onClicked()
            ControlId.MENU -> showMenu()
            ControlId.ADD_TAG, ControlId.ADD_TAG_IMAGE, ControlId.ADD_TAG_NOTIFICATION -> showTagActions()
            ControlId.CUT_CLIP -> prepareClip()
            ControlId.CUT_SECTION -> prepareSection()
            // Mode buttons go through switchMode, which ignores the current mode and modes without
            // a source.
            ControlId.HD -> switchMode(PlayMode.HD)
            ControlId.PANO -> switchMode(PlayMode.PANORAMIC)
            ControlId.HIGHLIGHT -> switchMode(PlayMode.HIGHLIGHT)
            else -> {}
        }
    }

    /** Controls that come into view show the current time at once, not at the next tick. */
    override fun onControlsVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) currentOffset?.let { progressObserver.onProgressUpdate(it) }
    }

    // Play modes

    private fun switchMode(mode: PlayMode) {
        val processor = processor ?: return
        val from = processor.playMode
        // Nothing happens without a processor, for the current mode, or for a mode with no source.
        if (mode == from || !playModes.isAvailable(mode)) return
        val offset = processor.currentOffset.toLong()
        // The old mode's position is kept, so a later switch back can start there.
        playerState?.setPositionForMode(from, offset)
        val eventId = eventId
        // Between HD and panoramic, the time service converts the position and answers in
        // onTimeConverted. To or from highlights, the target mode's saved position is used, or 0.
        if (mode != PlayMode.HIGHLIGHT && from != PlayMode.HIGHLIGHT && eventId != null) {
            timeConverter.convertTime(offset, mode, EventData(eventId, isLive, from))
        } else {
            onTimeConverted(mode, playerState?.getPositionForMode(mode) ?: 0L)
        }
    }

    override fun onTimeConverted(mode: PlayMode, time: Long) {
        val processor = processor ?: return
        // Stopped here; onPlayerReady starts it again for the new mode unless playback is paused.
        watchTime.stop()
        // A refused switch changes nothing else.
        if (!processor.changePlayMode(mode)) return
        // Applied in onPlayerReady once the new stream is ready.
        pendingSeek = time
        controls?.setPlayMode(mode)
        playerState?.setPositionForMode(mode, time)
        dispatchEvent(SwitchedPlayerModeEvent(infoContainer, streamType(), isOffline()))
    }

    override fun onLocalFileMissing(playMode: PlayMode) {
        // Disabled modes are skipped by startPlayback and switchMode.
        playModes.setEnabled(playMode, false)
    }

    // Local sources (PlaybackSourceChecker)

    override fun onPermissionRationaleNeeded() {
        // Runs the check again from the start.
        sourceChecker.prepare(this, infoContainer)
    }

    override fun onPermissionGranted() {
        onSourceCheckFinished()
    }

    override fun onSourceCheckFinished() {
        // Once the permission is granted, the modes with local sources are enabled again before
        // the missing files are reported.
        if (sourceChecker.permissionHelper?.isGranted() == true) {
            PlayMode.values().filter { MediaUtils.isLocalUri(playModes.getUri(it)) }.forEach { playModes.setEnabled(it, true) }
            sourceChecker.reportMissingFiles(requireContext().contentResolver)
        }
        // startPlayback checks the remaining conditions itself.
        startPlayback()
    }

    // Menu and tag actions (OperationsView)

    private fun showMenu() {
        val processor = processor
        val items = arrayListOf(TagMenuItem(TagMenuType.SHOW_TAGS))
        // Show tags is always offered; motion control is offered only in panoramic.
        if (processor?.playMode == PlayMode.PANORAMIC) items.add(TagMenuItem(TagMenuType.USE_MOTIONS))
        qualities = processor?.let {
            // Highest bitrate first, then labelled with the high and low strings.
            val formats = VideoQualityList.fromFormats(it.trackData).sortedWith(BitrateComparator)
            VideoQualityList(formats, it.playMode, getString(R.string.syvonex_player_quality_high), getString(R.string.syvonex_player_quality_low)).getLabeledFormats()
        }.orEmpty()
        if (qualities.isNotEmpty()) items.add(TagMenuItem(TagMenuType.GROUP_LABEL, getString(R.string.syvonex_player_video_quality)))
        // The row of the first quality item, given to the adapter together with the selected one.
        val first = items.size
        qualities.forEach { items.add(TagMenuItem(TagMenuType.VIDEO_QUALITY, it.getLabel() ?: StringUtils.formatTrackName(it))) }
        // Falls to 0 when no listed quality matches the selected track.
        val selected = qualities.indexOfFirst { it.indexInExoplayer == processor?.selectedTrack }.coerceAtLeast(0)
        showOperations(CommonOperationsAdapter(items, this, CommonOperationsAdapter.StreamSelection(first, selected),
            CommonOperationsAdapter.ToggleState(processor?.useAccelerometerToMove() == true),
            CommonOperationsAdapter.ToggleState(playerControls.seekBarWithTags.tagsLayout?.visibility == View.VISIBLE)))
    }

    private fun showTagActions() {
        val processor = processor ?: return
        val context = requireContext()
        val actions = ArrayList<ActionType>()
        ActionTypeFactory.addStartEndTags(context, actions)
        ActionTypeFactory.addGeneralTags(context, actions)
        ActionTypeFactory.addForType(context, infoContainer.sportType, actions)
        ActionTypeFactory.addPlayerNumberTag(context, actions)
        val time = processor.currentOffset.toLong()
        dispatchEvent(AddTagButtonClickedStateEvent(infoContainer, streamType(), time, AnalyticsValues.timelineTypeFor(infoContainer)))
        // Taken before pausing, since pause() changes what isPlaying reports.
        isPaused = !isPlaying()
        isButtonsShown = true
        if (!isPaused) pause()
        // HD is used when the play mode has no VideoMode.
        val videoMode = PlaybackUtils.toVideoMode(processor.playMode) ?: VideoMode.HD
        // Each action is paired with itself as the adapter's item.
        showOperations(TagActionAdapter(videoMode, actions.map { Pair(it, it) }, time, isLive, TagCreationListener(this)))
    }

    private fun showOperations(adapter: RecyclerView.Adapter<*>) {
        operationsAdapter = adapter
        operationsView.interactionListener = this
        // An empty adapter leaves the view hidden.
        if (adapter.itemCount > 0) operationsView.visibility = View.VISIBLE
    }

    override fun provideAnimations(): Pair<out Animation, out Animation> = Pair(
        AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in),
        AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out))

    override fun setHasItems(hasItems: Boolean) {
        if (!hasItems) operationsView.visibility = View.GONE
    }

    /**
     * showOperations sets the adapter before the view is shown.
     */
    override fun provideAdapter(): RecyclerView.Adapter<*> = operationsAdapter!!

    override fun onStreamSelected(index: Int) {
        val processor = processor ?: return
        // An index outside the list last shown is ignored.
        val model = qualities.getOrNull(index) ?: return
        processor.selectTrack(model.indexInExoplayer)
        // May be null; it goes to qualityFor as it is.
        val format = processor.trackData.getOrNull(model.indexInExoplayer)
        dispatchEvent(VideoQualityChangedEvent(infoContainer, AnalyticsValues.qualityFor(format), streamType(), isOffline()))
    }

    override fun onMotionsToggled(toggle: Boolean) {
        processor?.useAccelerometerToMove(toggle)
        // Stored so that the next processor starts with the same choice.
        playerState?.useAccelerometer = toggle
    }

    override fun onTagsToggled(toggle: Boolean) {
        playerControls.seekBarWithTags.setTagsVisible(toggle)
        dispatchEvent(TagsVisibilityChangedEvent(infoContainer, toggle.toString(), streamType()))
    }

    // Timeline tags (TaggingPresenter, SeekBarWithTags)

    override fun onTagsLoaded(result: TagsResult?) {
        // A first page replaces all tags; onMoreTagsLoaded appends the later ones.
        playerControls.seekBarWithTags.clearTags()
        result?.tagsList?.forEach { placeTag(it) }
    }

    override fun onMoreTagsLoaded(result: TagsResult?) {
        result?.tagsList?.forEach { placeTag(it) }
    }

    override fun onTagSaved(data: Tag?) {
        data?.let { placeTag(it) }
    }

    override fun onTagSaveFailed(data: TagData?) {
        dispatchEvent(TagCreationFailedEvent(infoContainer, streamType(), data?.time, data?.type?.value.orEmpty(), AnalyticsValues.timelineTypeFor(infoContainer)))
    }

    /** A tag was deleted on the server: it leaves the timeline. */
    override fun onActionUpdated(action: TagAction) {
        val bar = playerControls.seekBarWithTags
        // Removed from the bar's list, which holds the tags' actions.
        bar.tags.remove(action)
        // The view is found by its view tag, which placeTag set to the action.
        bar.tagsLayout?.findViewWithTag<View>(action)?.let { bar.tagsLayout?.removeView(it) }
    }

    /** Adds [tag] to the seek bar as a view that the bar lays out at the tag's time. */
    private fun placeTag(tag: Tag) {
        // A tag without a time has no place on the bar.
        if (tag.time == null) return
        val context = requireContext()
        val bar = playerControls.seekBarWithTags
        val action = TagAction(tag).apply { actionType = ActionTypeFactory.getForKey(context, tag.type) }
        bar.tags.add(action)
        bar.tagsLayout?.addView(ImageView(context).apply {
            // The view tag links the view back to its action, which onActionUpdated uses to find
            // it.
            this.tag = action
            // Only action types with a drawable resource id above 0 get an icon.
            action.actionType?.drawable?.takeIf { it > 0 }?.let {
                setImageDrawable(VectorDrawableCache.getTintedDrawable(context, ActionTypeFactory.getColorForType(action.actionType!!), it))
            }
            setOnClickListener(bar)
            setOnLongClickListener(bar)
        }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onTagClick(tag: TagAction) {
        tag.tag.time?.let { processor?.jumpToTimestamp(it) }
        // The selected event is sent even when the tag has no time.
        dispatchEvent(TagSelectedEvent(infoContainer, streamType(), tag.tag))
    }

    override fun onTagLongClick(tag: TagAction, view: View) {
        dispatchEvent(TagLongPressedEvent(infoContainer, streamType(), tag.tag))
        // The long-press event is sent either way; the delete menu needs a tag session.
        val session = taggingPresenter ?: return
        PopupMenu(requireContext(), view).apply {
            menu.add(R.string.syvonex_player_delete_tag)
            setOnMenuItemClickListener {
                dispatchEvent(TagMenuDeleteClickedEvent(infoContainer, streamType(), tag.tag))
                session.taggingService?.deleteTag(tag.tag, TaggingPresenter.UpdateTagCallback(session, tag))
                true
            }
            show()
        }
    }

    override fun showMessage(message: String) {
        toastProvider.showMessageToast(message, ToastPresenter.TOAST_WARNING, Toast.LENGTH_LONG)
    }

    // Clip recording (ClippingPresenter, the cut-clip overlay)

    private fun prepareClip() {
        val processor = processor ?: return
        val eventId = eventId ?: return
        // A previous presenter is disposed before a new one replaces it.
        clippingPresenter?.dispose()
        // The clip is cut from the stream of the mode playing now, with HD when that mode has no
        // VideoMode.
        val source = SourceData(eventId, playModes.getUri(processor.playMode).toString(), PlaybackUtils.toVideoMode(processor.playMode) ?: VideoMode.HD)
        clippingPresenter = ClippingPresenterFactory.createPresenter(requireContext(), source, processor, clipControls, this, controls)
            .apply { prepareRecording() }
        dispatchEvent(ClipButtonClickedEvent(infoContainer, streamType()))
    }

    /** Clicks of the cut-clip overlay: its close button, and start/stop recording. */
    fun onCutButtonClick(view: View) {
        val clipping = clippingPresenter ?: return
        // Identity check against the close button; any other view acts as start/stop.
        if (view === cutCloseButton) {
            clipping.resetRecording()
        } else if (clipping.isRecordingActive) {
            // The stop event is sent only when stopRecording reports true.
            if (clipping.stopRecording()) dispatchEvent(StopRecordingClickedEvent(infoContainer, streamType()))
        } else {
            clipping.startRecording(getPlayMode())
            dispatchEvent(StartRecordingClickedEvent(infoContainer, streamType()))
        }
    }

    private val clipControls = object : ClipControlsView {
        override fun reset() = hide()
        override fun setMessage(message: String?) { cutClipLabel?.text = message }
        override fun setRecordingVisibility(visibility: Int) { cutClipLabel?.visibility = visibility }
        override fun show() { cutClipPano?.visibility = View.VISIBLE }
        override fun setTimerText(text: String) { recordCountdown?.text = text }
        override fun setStopButtonVisibility(visibility: Int) { cutCloseButton?.visibility = visibility }
        override fun hide() { cutClipPano?.visibility = View.GONE }
        // The save state is shown by the loading bar.
        override fun setSaveButtonVisibility(visibility: Int) { loadingBar?.visibility = visibility }
        // The prepare state is shown by the countdown.
        override fun setPrepareVisibility(visibility: Int) { recordCountdown?.visibility = visibility }
        override fun setRecordVisibility(visibility: Int) { startStopRecordingButton?.visibility = visibility }
    }

    /** A clip's answer ends its recording's overlay, unless a newer recording has started meanwhile. */
    override fun onClipReady(clip: EventClip) {
        clippingPresenter?.takeUnless { it.isRecordingActive }?.resetRecording()
        clip.id?.let {
            // Kept in generatingClips, which survives recreation, and polled until onClipUpdated.
            generatingClips.currentlyGeneratingClipIdList.add(it)
            clipPolling?.addClip(it)
            controls?.setExecutionProgressEnabled(true)
        }
        // The host hears of the clip whether or not it has an id.
        clippingListener?.clipCreationStarted(clip)
    }

    override fun onClipFailed(failure: Failure) {
        // A failed clip also ends the overlay, unless a newer recording is running.
        clippingPresenter?.takeUnless { it.isRecordingActive }?.resetRecording()
        dispatchEvent(ClipRecordingFailedEvent(infoContainer, streamType()))
        clippingListener?.failedToRequestClipCreation(failure)
    }

    override fun onMissingClip() {
        // Every tracked id is dropped and the progress indicator turns off.
        generatingClips.currentlyGeneratingClipIdList.clear()
        controls?.setExecutionProgressEnabled(false)
    }

    override fun onClipUpdated(clip: EventClip) {
        // The finished clip leaves the saved list before the host is told.
        generatingClips.currentlyGeneratingClipIdList.remove(clip.id)
        clippingListener?.clippingFinished(clip)
    }

    // Section marking (SectionMarker, the cut-section overlay)

    private fun prepareSection() {
        val processor = processor ?: return
        // A previous marker is disposed before a new one replaces it.
        sectionMarker?.dispose()
        sectionMarker = create(requireContext(), this, sectionControls, controls, eventId, isLive,
            PlaybackUtils.toVideoMode(processor.playMode) ?: VideoMode.HD).apply { prepareMarking() }
    }

    /** Clicks of the cut-section overlay: its close button, and mark start/end. */
    fun onCutSectionButtonClick(view: View) {
        val marker = sectionMarker ?: return
        if (view === cutSectionCloseButton) {
            // Closing stops, disposes and drops the marker.
            marker.stopRecording()
            marker.dispose()
            sectionMarker = null
            return
        }
        // No processor means no time to mark.
        val time = processor?.currentOffset?.toLong() ?: return
        // Taps alternate between start and stop at the current position.
        if (marker.isMarkingActive()) marker.stopMarking(time) else marker.startMarking(time)
    }

    private val sectionControls = object : RecordingControlsView {
        override fun setVisibility(visibility: Int) { cutSectionPano?.visibility = visibility }
        override fun show() { cutSectionPano?.visibility = View.VISIBLE }
        override fun setTitle(title: String) { cutSectionLabel?.text = title }
        // The cut-section control is enabled and disabled through the controls, not through the
        // overlay.
        override fun enable() = playerControls.setControlEnabled(ControlId.CUT_SECTION, true)
        override fun disable() = playerControls.setControlEnabled(ControlId.CUT_SECTION, false)
    }

    override fun showSection(section: Section) {
        toastProvider.showMessageToast(section.title, ToastPresenter.TOAST_DEFAULT, Toast.LENGTH_SHORT)
    }

    override fun showTitle(title: String) = showMessage(title)

    override fun showInputDialog(onResult: (String) -> Unit, onCancel: () -> Unit) {
        val field = EditText(requireContext()).apply { setHint(R.string.syvonex_player_section_name) }
        // OK passes the typed text to onResult; Cancel and the back key both end in onCancel
        // through the cancel listener.
        AlertDialog.Builder(requireContext())
            .setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ -> onResult(field.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }

    // Playback errors

    override fun showState(failureCount: Int) {

        // Asks the host to close the screen, whatever the failure count.
        finishListener?.onFinishRequested()
    }

    override fun onRetry() {
        // Posted so the rebuild runs after the current callback; the old processor is released
        // first.
        view?.post {
            releaseProcessor()
            startPlayback()
        }
    }

    // Analytics

    private fun streamType() = AnalyticsValues.streamTypeFor(processor?.playMode, errorLogger).orEmpty()

    /** Tracks [event], or holds it until the host hands in its additional analytics if it said it would. */
    fun dispatchEvent(event: MixpanelEvent) {
        // Events wait only when the host said it would send properties and has not done so yet.
        if (infoContainer.support.waitingForAdditionalAnalytics && !batch.flushed) batch.events.add(event) else track(event)
    }

    private fun track(event: MixpanelEvent) = event.track(mixpanel, MixpanelPropertyBuilder(errorLogger, batch.properties))

    private fun sendWatchTime() {
        watchTime.stop()
        val offline = isOffline()
        // Seconds summed over all modes.
        val total = PlayMode.values().sumOf { watchTime.getSeconds(it) }
        // A cut clip reports one total; an event reports each mode that has seconds, then the
        // total.
        if (infoContainer.entity == CUT_CLIP) {
            if (total > 0) dispatchEvent(TimeWatchedUserClipsEvent(infoContainer, total, offline))
        } else {
            watchTime.getSeconds(PlayMode.HD).takeIf { it > 0 }?.let { dispatchEvent(TimeWatchedHdEvent(infoContainer, it, AnalyticsValues.streamTypeFor(PlayMode.HD).orEmpty(), offline)) }
            watchTime.getSeconds(PlayMode.PANORAMIC).takeIf { it > 0 }?.let { dispatchEvent(TimeWatchedPanoEvent(infoContainer, it, AnalyticsValues.streamTypeFor(PlayMode.PANORAMIC).orEmpty(), offline)) }
            watchTime.getSeconds(PlayMode.HIGHLIGHT).takeIf { it > 0 }?.let { dispatchEvent(TimeWatchedHighlightsEvent(infoContainer, it, AnalyticsValues.streamTypeFor(PlayMode.HIGHLIGHT).orEmpty(), offline)) }
            if (total > 0) dispatchEvent(TimeWatchedTotalEvent(infoContainer, total, streamType(), offline))
        }
        // Reset so that the next report starts from zero.
        watchTime.reset()
    }

    /** Pauses for an incoming call and resumes after it if it was playing. */
    private val callListener = object : PhoneCallStateListener() {
        // Whether the call interrupted playback.
        private var resumeAfterCall = false

        override fun onIncomingCall(number: String?, started: Date?) {
            super.onIncomingCall(number, started)
            // Taken before pause() changes the playback state.
            resumeAfterCall = isPlaying()
            pause()
        }

        override fun onCallEnded(number: String?, started: Date?) {
            super.onCallEnded(number, started)
            if (resumeAfterCall) play()
            resumeAfterCall = false
        }

        // A missed call resumes playback the same way as an ended one.
        override fun onMissedCall(number: String?, started: Date?) = onCallEnded(number, started)
    }

    companion object {
        /**
         * The argument key for the InfoContainer; the next two are saved-state keys.
         */
        private const val INFO_CONTAINER = "infoContainer"
        private const val STATE_CONTROLS = "playerState"
        private const val STATE_CLIPS = "generatingClips"
        private const val PREFS = "syvonex_player_prefs"
        /**
         * The entity value that marks a cut clip rather than an event.
         */
        private const val CUT_CLIP = "Cut Clip"
    }
}
