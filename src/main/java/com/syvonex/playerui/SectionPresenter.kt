/*
 * Drives section marking for a player. prepareMarking shows the controls disabled, startMarking
 * records the start time, stopMarking records the end time and asks the view for a name, and
 * createSection sends the section to TaggingService. One sectionState object carries the process
 * step (PREPARE, MARKING, SAVING, IDLE) and both times, and is passed to the listener as the steps
 * change. The marking and preparing flags track the UI mode. dispose nulls controls, sectionView
 * and listener, after which most UI calls do nothing through safe calls.
 */
package com.syvonex.playerui

import android.content.Context
import android.util.Log
import android.view.View
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.TaggingService
import com.syvonex.tagging.model.SectionData

internal class SectionPresenter(private var context: Context?,
                                private var sectionView: TaggingView?,
                                private var controls: RecordingControlsView?,
                                private var listener: PlayerControlsPresenter?,
                                private var videoId: String?,
                                private val shared: Boolean,
                                private val videoMode: VideoMode)
    : SectionMarker {
    /**
     * Start time as given to startMarking, used only to reject a zero-length section in
     * stopMarking; it keeps its last value, 0 at first, if startMarking was refused.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    private var sectionName: String? = null
    private var preparing = false
    private var marking = false
    private val sectionState = PlayerMarkingState()
    /**
     * Created only when a context was given; without one, createSection sends nothing.
     */
    private var taggingService: TaggingService? = context?.let { TaggingService(it) }

    override fun startMarking(startTime: Long) {
        // Without a listener nothing changes: marking stays false, so clearMarking in a later
        // stopMarking returns early.
        if (listener != null) {
            sectionState.processState = PlayerMarkingState.MarkingProcessState.MARKING
            marking = true
            listener!!.setMarkingState(sectionState)
            if(context != null && controls != null)
                controls?.setTitle(context!!.getString(R.string.syvonex_player_message_mark_end))
            this.startTime = startTime
            sectionState.startTime = startTime
        } else {
            Log.e(TAG, "Can't start marking section; playerControlsViewModel = null;")
        }
    }

    override fun stopMarking(endTime: Long) {
        // Checked before any state change, so marking stays active and the user can pick another
        // end time.
        if (startTime == endTime) {
            sectionView?.showTitle("Sorry, but you cannot create a section where the start and end time are the same")
            return
        }
        clearMarking()
        this.endTime = endTime
        sectionState.endTime = endTime
        // Set after clearMarking because its stopRecording resets the state to IDLE.
        sectionState.processState = PlayerMarkingState.MarkingProcessState.SAVING
        // The first callback receives the entered name and saves; the second sets the recording
        // title and the IDLE step.
        sectionView?.showInputDialog({ name ->
            sectionName = name
            createSection()
        }) {
            clearMarking()
            startRecording()
        }
    }

    /**
     * Guarded by marking, so a second call, as in the dialog's second callback, does nothing.
     */
    private fun clearMarking() {
        if (!marking)
            return
        marking = false
        preparing = false
        stopRecording()
        if (controls != null) {
            controls?.setVisibility(View.GONE)
            if (context != null)
                controls?.setTitle(context!!.getString(R.string.syvonex_player_message_mark_start))
        }
    }

    override fun isMarkingActive(): Boolean {
        // Requires controls, so after dispose it is always false.
        return controls != null && marking
    }

    override fun isPreparing(): Boolean {
        return preparing
    }

    override fun startRecording() {
        // Sets IDLE, hides the controls and re-enables them before the title is set.
        stopRecording()
        if (controls != null) {
            if (context != null)
                controls?.setTitle(context!!.getString(R.string.syvonex_player_message_start_recording))
        }
        sectionState.processState = PlayerMarkingState.MarkingProcessState.IDLE
        listener?.setMarkingState(sectionState)
    }

    override fun dispose() {
        clearMarking()
        taggingService?.destroy()
        taggingService = null
        controls = null
        sectionView = null
        listener = null
    }

    override fun stopRecording() {
        // Everything here, including the IDLE notification, is skipped when controls is null.
        if (controls != null) {
            sectionState.processState = PlayerMarkingState.MarkingProcessState.IDLE
            listener?.setMarkingState(sectionState)
            controls?.setVisibility(View.GONE)
            preparing = false
            controls?.enable()
        }
    }

    override fun prepareMarking() {
        // preparing is set even when there are no controls.
        preparing = true
        sectionState.processState = PlayerMarkingState.MarkingProcessState.PREPARE
        listener?.setMarkingState(sectionState)
        if (controls != null) {
            controls?.setVisibility(View.VISIBLE)
            controls?.show()
            // Shown but disabled until stopRecording re-enables them.
            controls?.disable()
            if (context != null)
                controls?.setTitle(context!!.getString(R.string.syvonex_player_message_mark_start))
        }
    }

    private fun createSection() {
        // A null or empty name from the dialog saves nothing and shows a message instead.
        if (!sectionName.isNullOrEmpty()) {
            val start: Long
            val end: Long
            // Orders the two times so start is the earlier, e.g. marking 9000 then 4000 saves
            // start 4000, end 9000.
            if (sectionState.startTime < sectionState.endTime) {
                start = sectionState.startTime
                end = sectionState.endTime
            } else {
                start = sectionState.endTime
                end = sectionState.startTime
            }
            Log.i(TAG, "Creating section " + sectionName!! + ": start - " + start + ", end - " + end)
            taggingService?.addSection(SectionData(sectionName!!, start, end, videoMode, shared), videoId!!) {
                // Both outcomes set IDLE without notifying the listener; only a non-null section
                // is shown, and a failure shows its exception message if there is one.
                it.either({ section ->
                    sectionState.processState = PlayerMarkingState.MarkingProcessState.IDLE
                    if (section != null)
                        sectionView?.showSection(section)
                }, { failure ->
                    sectionState.processState = PlayerMarkingState.MarkingProcessState.IDLE
                    failure?.rawException?.message?.let { sectionView?.showTitle(it) }
                })
            }
        } else {
            sectionView?.showTitle("Section wasn't created, please provide name")
        }
    }

    companion object {
        private const val TAG = "SectionPresenter"
    }
}
