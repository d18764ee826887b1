/*
 * Drives the recording of one clip on a player processor and turns the recorded range into a clip
 * request. prepareRecording shows the controls in PREPARE. startRecording resumes playback and
 * starts a once-a-second ticker that counts down a 120-second limit. stopRecording, called by the
 * user or by the ticker, pauses playback and moves to SAVING. It then asks ClippingService for a
 * clip, and the result reaches the callback through ClipResultHandler. One PlayerRecordingState
 * object is mutated in place and pushed to the listener after each change. dispose tears
 * everything down.
 */
package com.syvonex.playerui

import android.content.Context
import android.os.Handler
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import com.syvonex.clipping.ClippingService
import com.syvonex.clipping.api.data.SourceData
import com.syvonex.clipping.api.data.TimeRange
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure
import com.syvonex.player.sdk.SyvonexProcessor
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.PlayerRecordingState.RecordingProcessState
import java.util.concurrent.TimeUnit

internal class ClippingPresenterImpl(
    context: Context,
    private val sourceData: SourceData,
    processor: SyvonexProcessor?,
    controls: ClipControlsView?,
    callback: ClippingCallback?,
    listener: PlayerControlsPresenter?
) : ClippingPresenter {

    /**
     * Cancelled on every stop that goes on to request a clip, just before the new request.
     */
    private var cancellable: Cancellable? = null

    private var recording: Boolean = false
    /**
     * Playback offset in ms read just before resume; the ticker and the minimum-length check
     * measure elapsed time from here.
     */
    private var recordStartOffset: Int = 0
    /**
     * Offset in ms read after resume and after any jump; this one, not recordStartOffset, becomes
     * the clip's start and state.startTime.
     */
    private var recordStartTime: Int = 0
    private var recordEndTime: Int = 0
    override var isPreparing: Boolean = false
        private set

    private var clipName: String? = null

    /**
     * Destroyed and nulled by dispose, after which makeClip calls are skipped by the safe call.
     */
    private var clippingService: ClippingService? = ClippingService(context)

    private var controls: ClipControlsView? = controls

    /**
     * Shared by reference with the listener through setRecordingState, so later changes here are
     * visible to it too.
     */
    private val state = PlayerRecordingState()

    /**
     * While a processor is set, endTime is recomputed as the start offset plus the processor's
     * recorded time. Without a processor it keeps whatever value was last written.
     */
    override fun getRecordingState(): PlayerRecordingState {
        if (processor != null) {
            state.endTime = recordStartTime + processor!!.getRecordedTime()
        }
        return state
    }

    private var listener: PlayerControlsPresenter? = listener
    private var callback: ClippingCallback? = callback
    private val handler = Handler()

    private var controlsVisible = true

    private var context: Context? = context
    private var processor: SyvonexProcessor? = processor

    /**
     * Created once with a reference to this presenter and handed to every makeClip request.
     */
    private val resultHandler: (Either<EventClip, Failure>) -> Unit =
        ClipResultHandler(this)

    override val isRecordingActive: Boolean
        get() = processor != null && recording

    /**
     * Stops first while processor and controls are still set, using the failure path: no pause and
     * the state is reset. If a recording was running, a clip is still requested before the service
     * is destroyed.
     */
    override fun dispose() {
        stopRecording(true)

        clippingService?.destroy()
        clippingService = null
        controls = null
        processor = null
        listener = null
    }

    override fun setProcessor(processor: SyvonexProcessor) {
        this.processor = processor
    }

    /**
     * Requires a listener; without one nothing changes. RECORDING is published before the
     * processor is checked. With no processor, hideControls(true) resets that state and publishes
     * the reset.
     */
    override fun startRecording(playMode: PlayMode) {
        if (listener == null) {
            Log.e(
                tag,
                " Can't start recording clip; playerControlsViewModel = null; playMode = $playMode"
            )
            return
        }
        state.processState = RecordingProcessState.RECORDING
        state.recordMode = playMode
        listener!!.setRecordingState(state)

        val processor = this.processor ?: run {
            removeProgressTicker()
            hideControls(true)
            return
        }

        // Keeps the start at least 3 s before the end. For example, with a duration of 60000 and
        // an offset of 58500, playback jumps to 57000, leaving more than the 2 s that
        // stopRecording requires.
        if (processor.currentOffset >= processor.duration - TWO_SECONDS_MILLIS - ONE_SECOND) {
            processor.jumpToTimestamp(processor.duration - TWO_SECONDS_MILLIS - ONE_SECOND)
        }
        // Removing before posting keeps a single ticker chain even if recording is started twice.
        handler.removeCallbacks(progressTicker)
        handler.post(progressTicker)

        // If resume throws, the failure is reported, playback is paused and the UI and state are
        // reset; recording stays false.
        try {
            recordStartOffset = processor.currentOffset
            processor.resume()
            recording = true
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onClipFailed(Failure.UndefinedFailure(e))
            processor.pause()
            removeProgressTicker()
            isPreparing = false
            hideControls(true)
            return
        }

        recordStartTime = processor.currentOffset
        state.startTime = recordStartTime

        controls?.apply {
            setMessage(context!!.getString(R.string.syvonex_player_message_stop_recording))
            setStopButtonVisibility(View.INVISIBLE)
            setRecordingVisibility(View.GONE)
            // Shows the full limit before the countdown starts: formatElapsedTime(120) gives
            // "02:00".
            setTimerText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(CLIP_DURATION_MILLIS)))
            setPrepareVisibility(View.VISIBLE)
        }
    }

    /**
     * In portrait the controls are hidden and the presenter's own state is reset, but savedState
     * is left untouched. In every other case savedState is reset after being read.
     */
    override fun restoreState(savedState: PlayerRecordingState) {
        if (MediaUtils.isPortrait(context!!.resources)) {
            return hideControls(true)
        }
        val processState = savedState.processState
        if (processState == RecordingProcessState.RECORDING || processState == RecordingProcessState.SAVING) {

            controls?.apply {
                // RECORDING shows the record control; SAVING hides it at the check below.
                if (processState === RecordingProcessState.RECORDING) {
                    setRecordVisibility(View.VISIBLE)
                }
                setRecordingVisibility(View.VISIBLE)
                setPrepareVisibility(View.GONE)
                if (processState !== RecordingProcessState.RECORDING) {
                    setRecordVisibility(View.GONE)
                }

                // These assignments sit inside controls?.apply, so the times are not restored when
                // controls is null.
                recordStartTime = savedState.startTime
                recordEndTime = savedState.endTime

                setStopButtonVisibility(View.GONE)
            }

            savedState.reset()
        } else {
            savedState.reset()
        }
    }

    override fun setClipName(name: String) {
        clipName = name
    }

    /**
     * With no controls this does nothing at all, not even the state reset or the listener update.
     */
    override fun hideControls(reset: Boolean) {
        if (controls == null) {
            return
        }

        // The reset happens before publishing, so the listener sees the cleared state.
        if (reset) {
            state.reset()
        }
        listener?.setRecordingState(state)

        controls!!.setRecordVisibility(View.GONE)
        controls!!.setSaveButtonVisibility(View.GONE)
        isPreparing = false
        controls!!.setStopButtonVisibility(View.VISIBLE)
    }

    override fun stopRecording(): Boolean {
        return stopRecording(false)
    }

    /**
     * Returns true only when a clip was requested. It returns false with no processor, for a
     * normal stop under 2 s away from the end, when not recording, or when pausing throws.
     */
    private fun stopRecording(isFailure: Boolean): Boolean {
        processor?.also {
            // With a duration of 60000, any offset of 58000 or more counts as the end point and
            // waives the 2 s minimum.
            val isEndPoint = it.currentOffset >= it.duration - TWO_SECONDS_MILLIS

            // Example: a start offset of 10000 and a current offset of 11500 give 1500 < 2000, so
            // a normal stop is refused and recording continues.
            if (it.currentOffset - recordStartOffset < TWO_SECONDS_MILLIS && !isEndPoint && !isFailure) {
                Log.w(
                    tag,
                    "Record time should at least " + TimeUnit.MILLISECONDS.toSeconds(
                        TWO_SECONDS_MILLIS
                    ) + " seconds long."
                )
                return false
            }
            if (!recording) {
                return false
            }
            recordEndTime = it.currentOffset
            try {
                recording = false
                // On the failure path the processor is not paused.
                if (!isFailure) {
                    it.pause()
                    state.processState = RecordingProcessState.SAVING
                }
                state.endTime = recordEndTime
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onClipFailed(Failure.UndefinedFailure(e))
                removeProgressTicker()
                isPreparing = false
                hideControls(true)
                state.reset()
                return false
            }
            removeProgressTicker()
        } ?: return false

        isPreparing = false
        controls?.run {
            context?.let { setMessage(it.getString(R.string.syvonex_player_message_start_recording)) }
            setPrepareVisibility(View.GONE)
            setRecordingVisibility(View.VISIBLE)
            setRecordVisibility(View.GONE)
        }

        cancellable?.cancel()

        // A normal stop keeps SAVING, with the save button, until the clip's answer resets them.
        state.processState = RecordingProcessState.SAVING
        // Passing isFailure means a normal stop keeps SAVING and publishes it, while a failure
        // stop resets the state before the clip request.
        hideControls(isFailure)
        if (!isFailure) {
            controls?.setSaveButtonVisibility(View.VISIBLE)
        }

        // Conversion truncates: 65999 ms becomes 65 s.
        val startSeconds = TimeUnit.MILLISECONDS.toSeconds(recordStartTime.toLong())
        val endSeconds = TimeUnit.MILLISECONDS.toSeconds(recordEndTime.toLong())

        val name = clipName ?: ("Clip [" +
                StringUtils.formatDuration(startSeconds) +
                " - " +
                StringUtils.formatDuration(endSeconds) +
                "]")
        val timeRange = TimeRange(startSeconds, endSeconds)
        // The result arrives later through resultHandler.
        clippingService?.makeClip(name, timeRange, sourceData, resultHandler)

        return true
    }

    private fun removeProgressTicker() {
        handler.removeCallbacks(progressTicker)
    }

    // Counts down the remaining clip time every second and stops the recording when it runs out.
    private val progressTicker: Runnable by lazy { Runnable {
        // Ends the chain as soon as the processor is gone or recording has stopped; otherwise it
        // reposts itself every 1000 ms.
        processor ?: return@Runnable handler.removeCallbacks(progressTicker)

        val isRecordingOnGoing = processor != null && recording
        if (!isRecordingOnGoing) {
            return@Runnable handler.removeCallbacks(progressTicker)
        }
        // Example: 30500 ms elapsed leaves 89500 ms, and the timer shows "01:29".
        val remainingMillis =
            CLIP_DURATION_MILLIS - (processor!!.currentOffset - recordStartOffset)
        controls?.setTimerText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(remainingMillis)))

        // The stop happens on the first tick after more than 120000 ms have elapsed. stopRecording
        // clears recording, so the next tick ends the chain.
        if (remainingMillis < 0) {
            stopRecording(false)
            controls?.hide()
        }
        controlsVisible = !controlsVisible
        handler.postDelayed(progressTicker, DateUtils.SECOND_IN_MILLIS)
    } }

    /**
     * The controls UI is reset only when a processor is set. The state reset and the listener
     * update always happen.
     */
    override fun resetRecording() {
        if (processor != null) {
            hideControls(true)
            controls?.run {
                context?.let { setMessage(it.getString(R.string.syvonex_player_message_start_recording)) }
                setSaveButtonVisibility(View.GONE)
                reset()
            }
        }

        state.reset()
        listener?.setRecordingState(state)
    }

    override fun prepareRecording() {
        // Clears any previous state first, so PREPARE is published on a clean state.
        hideControls(true)

        isPreparing = true
        state.processState = RecordingProcessState.PREPARE
        listener?.setRecordingState(state)

        controls?.run {
            setRecordVisibility(View.VISIBLE)
            setRecordingVisibility(View.VISIBLE)
            setPrepareVisibility(View.GONE)
            show()
            context?.let { setMessage(it.getString(R.string.syvonex_player_message_start_recording)) }
        }
    }

    override fun cancelRecording() {
        hideControls(true)
    }

    companion object {
        private const val tag = "ClippingPresenter"
        private const val TWO_SECONDS_MILLIS = 2000L
        private const val ONE_SECOND = 1000L
        private const val CLIP_DURATION_MILLIS = 120000L
    }

    /**
     * Splits a clip result between the two handlers. SuccessHandler takes the EventClip type and
     * FailureHandler the Failure type, matching Either's parameters. The callback is read when the
     * result arrives, and null values are ignored.
     */
    private class ClipResultHandler(private val presenter: ClippingPresenterImpl) :
        (Either<EventClip, Failure>) -> Unit {
        override fun invoke(either: Either<EventClip, Failure>) {
            either.either(SuccessHandler(), FailureHandler())
        }

        private inner class SuccessHandler : (EventClip?) -> Unit {
            override fun invoke(clip: EventClip?) {
                if (clip != null) {
                    presenter.callback?.onClipReady(clip)
                }
            }
        }

        private inner class FailureHandler : (Failure?) -> Unit {
            override fun invoke(failure: Failure?) {
                if (failure != null) {
                    failure.rawException.printStackTrace()
                    presenter.callback?.onClipFailed(failure)
                }
            }
        }
    }
}
