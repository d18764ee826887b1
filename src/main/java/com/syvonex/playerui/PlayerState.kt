/*
 * Holds the player UI's session state (process and playback status, recording and marking
 * substates, play mode, saved playback positions, and feature and visibility flags) and saves it
 * as a Parcelable. Positions live in two slots, one for HIGHLIGHT mode and one for every other
 * mode, and the accessors pick the slot from the mode. The public constructor links the new state
 * to a PlayerControls instance. writeToParcel and the Parcel constructor must keep the same field
 * order, since the parcel holds no field names.
 */
package com.syvonex.playerui

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.ui.player.PlayerControls

class PlayerState : Parcelable {
    // null means no process state
    var processState: ProcessState? = null
    var controlsVisible: Boolean = false
    var needProgressRestore: Boolean = false
    /**
     * Defaults to UNDEFINED, but can become null through the constructor argument or a restored
     * parcel that stored -1.
     */
    var playbackState: PlaybackState? = PlaybackState.UNDEFINED

    var recordingState: PlayerRecordingState? = null
    var markingState: PlayerMarkingState? = null

    var useAccelerometer: Boolean = false
    var playMode: PlayMode? = null

    var maximized: Boolean = false

    /**
     * The panoramic, HD and highlight streams all start enabled, so the two-flag play-mode test
     * passes by default.
     */
    var panoEnabled: Boolean = true
    var hdEnabled: Boolean = true
    var highlightEnabled: Boolean = true
    var addTagEnabled: Boolean = false

    var cutClipEnabled: Boolean = false
    var cutSectionEnabled: Boolean = false
    var menuEnabled: Boolean = false
    var eventLogoEnabled: Boolean = true
    var applicationLogoEnabled: Boolean = true
    /**
     * live is not written to the parcel, so a restored instance always has live false.
     */
    var live: Boolean = false
    var executionProgressEnabled: Boolean = false
    var skipLoading: Boolean = false
    var minMaxEnabled: Boolean = false
    var backButtonEnabled: Boolean = false

    /**
     * Position for every mode other than HIGHLIGHT, including a null playMode; highlightPosition
     * holds the HIGHLIGHT position.
     */
    private var position: Long = 0
    private var highlightPosition: Long = 0

    val isProcessReady: Boolean
        get() = processState == ProcessState.MEDIA_READY

    val isPaused: Boolean
        get() = playbackState === PlaybackState.PAUSED

    val isPlaying: Boolean
        get() = playbackState === PlaybackState.PLAYING

    /**
     * True only while a recording state exists and reports SAVING.
     */
    val isSaving: Boolean
        get() = recordingState != null && recordingState!!.processState === PlayerRecordingState.RecordingProcessState.SAVING

    /**
     * True when any two of the three flags are set. For example, highlight and pano true with HD
     * false gives true; a single flag gives false.

     */
    fun atLeastTwoFlagsSet(): Boolean {
        return (highlightEnabled && hdEnabled) or (highlightEnabled && panoEnabled) or (hdEnabled && panoEnabled)
    }

    /**
     * Reads the slot for the current playMode: highlightPosition when the mode is HIGHLIGHT,
     * otherwise position.
     */
    fun getPosition(): Long {
        return if (PlayMode.HIGHLIGHT == playMode) highlightPosition else position
    }

    /**
     * Writes only the current mode's slot; setPosition(5000) in HIGHLIGHT mode leaves position
     * untouched, so switching to another mode resumes from that mode's own value.
     */
    fun setPosition(position: Long) {
        if (PlayMode.HIGHLIGHT == playMode) {
            highlightPosition = position
        } else {
            this.position = position
        }
    }

    /**
     * Makes the same slot choice as getPosition, but for a given mode, so the other mode's
     * position can be read or set without changing playMode.
     */
    fun getPositionForMode(playMode: PlayMode): Long {
        return if (PlayMode.HIGHLIGHT == playMode) highlightPosition else position
    }

    fun setPositionForMode(playMode: PlayMode, position: Long) {
        if (PlayMode.HIGHLIGHT == playMode) {
            highlightPosition = position
        } else {
            this.position = position
        }
    }

    /**
     * Turns accelerometer use on by default and links this state to the controls before returning.
     */
    private constructor(controls: PlayerControls, playbackState: PlaybackState?) {
        MediaUtils.checkNotNull(controls)
        this.playbackState = playbackState

        useAccelerometer = true

        position = 0
        controls.setPlayerState(this)
    }

    constructor(playerControls: PlayerControls) : this(playerControls, PlaybackState.UNDEFINED) {
        playerControls.setPlayerState(this)
    }

    override fun toString(): String {
        return "PlayerState{" +
                "needProgressRestore=" + needProgressRestore +
                ", playbackState=" + playbackState +
                ", playerRecordingState=" + recordingState +
                ", playerMarkingState=" + markingState +
                ", useAccelerometer=" + useAccelerometer +
                ", currentPosition=" + position +
                ", playMode=" + playMode +
                '}'
    }

    /**
     * Nullable enums are written as their ordinal, or -1 for null; each boolean takes one byte, 1
     * or 0; the recording and marking states go through their own Parcelable code.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (processState == null) -1 else processState!!.ordinal)
        dest.writeByte((if (controlsVisible) 1 else 0).toByte())
        dest.writeByte((if (needProgressRestore) 1 else 0).toByte())
        dest.writeInt(if (playbackState == null) -1 else playbackState!!.ordinal)
        dest.writeParcelable(recordingState, flags)
        dest.writeParcelable(markingState, flags)
        dest.writeByte((if (useAccelerometer) 1 else 0).toByte())
        dest.writeLong(position)
        dest.writeLong(highlightPosition)
        dest.writeInt(if (playMode == null) -1 else playMode!!.ordinal)
        dest.writeByte((if (maximized) 1 else 0).toByte())
        dest.writeByte((if (panoEnabled) 1 else 0).toByte())
        dest.writeByte((if (hdEnabled) 1 else 0).toByte())
        dest.writeByte((if (highlightEnabled) 1 else 0).toByte())
        dest.writeByte((if (addTagEnabled) 1 else 0).toByte())
        dest.writeByte((if (cutClipEnabled) 1 else 0).toByte())
        dest.writeByte((if (cutSectionEnabled) 1 else 0).toByte())
        dest.writeByte((if (menuEnabled) 1 else 0).toByte())
        dest.writeByte((if (eventLogoEnabled) 1 else 0).toByte())
        dest.writeByte((if (applicationLogoEnabled) 1 else 0).toByte())
        dest.writeByte((if (executionProgressEnabled) 1 else 0).toByte())
        dest.writeByte((if (skipLoading) 1 else 0).toByte())
        dest.writeByte((if (minMaxEnabled) 1 else 0).toByte())
        dest.writeByte((if (backButtonEnabled) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one method
     * must be added at the same place in the other. Ordinals index values(), so the enum constants
     * must be declared in the same order when writing and reading.
     */
    private constructor(`in`: Parcel) {
        processState = `in`.readInt().let { if (it == -1) null else ProcessState.values()[it] }
        controlsVisible = `in`.readByte().toInt() != 0
        needProgressRestore = `in`.readByte().toInt() != 0
        playbackState = `in`.readInt().let { if (it == -1) null else PlaybackState.values()[it] }
        recordingState = `in`.readParcelable(PlayerRecordingState::class.java.classLoader)
        markingState = `in`.readParcelable(PlayerMarkingState::class.java.classLoader)
        useAccelerometer = `in`.readByte().toInt() != 0
        position = `in`.readLong()
        highlightPosition = `in`.readLong()
        playMode = `in`.readInt().let { if (it == -1) null else PlayMode.values()[it] }
        maximized = `in`.readByte().toInt() != 0
        panoEnabled = `in`.readByte().toInt() != 0
        hdEnabled = `in`.readByte().toInt() != 0
        highlightEnabled = `in`.readByte().toInt() != 0
        addTagEnabled = `in`.readByte().toInt() != 0
        cutClipEnabled = `in`.readByte().toInt() != 0
        cutSectionEnabled = `in`.readByte().toInt() != 0
        menuEnabled = `in`.readByte().toInt() != 0
        eventLogoEnabled = `in`.readByte().toInt() != 0
        applicationLogoEnabled = `in`.readByte().toInt() != 0
        executionProgressEnabled = `in`.readByte().toInt() != 0
        skipLoading = `in`.readByte().toInt() != 0
        minMaxEnabled = `in`.readByte().toInt() != 0
        backButtonEnabled = `in`.readByte().toInt() != 0
    }

    companion object {
        private val TAG = PlayerState::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<PlayerState> = object : Parcelable.Creator<PlayerState> {
            override fun createFromParcel(`in`: Parcel): PlayerState {
                return PlayerState(`in`)
            }

            override fun newArray(size: Int): Array<PlayerState?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Recording is active when a recording state exists and is in neither IDLE nor PREVIEW, so
         * SAVING and every other phase count.
         */
        fun isRecordingActive(state: PlayerState): Boolean {
            return state.recordingState != null && state.recordingState?.processState != PlayerRecordingState.RecordingProcessState.IDLE && state.recordingState?.processState != PlayerRecordingState.RecordingProcessState.PREVIEW
        }

        /**
         * Marking is active for any non-null marking state that is not IDLE.
         */
        fun isMarkingActive(state: PlayerState): Boolean {
            return state.markingState != null && state.markingState?.processState != PlayerMarkingState.MarkingProcessState.IDLE
        }
    }
}
