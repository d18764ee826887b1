/*
 * Parcelable snapshot of a recording: its process step, an offset, a name, a comment, integer
 * start and end times, the PlayMode recorded and a filename. Instances start IDLE, and reset
 * returns only the step and offset to their initial values. Both enums cross the parcel as
 * ordinals with -1 for null, and the write and read sides must list the fields in the same order.
 */
package com.syvonex.playerui

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.sdk.PlayMode

class PlayerRecordingState : Parcelable {

    var processState: RecordingProcessState? = null
    var offset: Long = 0
    var name: String? = null
    private var clipComment: String? = null
    var endTime: Int = 0
    var startTime: Int = 0
    var recordMode: PlayMode? = null
    private var filename: String? = null

    enum class RecordingProcessState {
        IDLE,
        PREPARE,
        RECORDING,
        SAVING,
        PREVIEW
    }

    init {
        this.processState = RecordingProcessState.IDLE
    }

    constructor()

    /**
     * Name, times, mode, comment and filename survive a reset; for example a PREVIEW with offset
     * 500 becomes IDLE with offset 0 but keeps its name.
     */
    fun reset() {
        this.processState = RecordingProcessState.IDLE
        this.offset = 0
    }

    override fun toString(): String {
        return "PlayerRecordingState{" +
                "recordingProcessState=" + processState +
                ", offset=" + offset +
                ", name='" + name + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", recordMode=" + recordMode +
                ", filename='" + filename + '\'' +
                ", clipComment='" + clipComment + '\'' +
                '}'
    }

    /**
     * Order on the wire is state, offset, name, comment, end, start, mode, filename; the Parcel
     * constructor reads in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (processState == null) -1 else processState!!.ordinal)
        dest.writeLong(offset)
        dest.writeString(name)
        dest.writeString(clipComment)
        dest.writeInt(endTime)
        dest.writeInt(startTime)
        dest.writeInt(if (recordMode == null) -1 else recordMode!!.ordinal)
        dest.writeString(filename)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) {
        val tmpProcessState = `in`.readInt()
        processState = if (tmpProcessState == -1) null else RecordingProcessState.values()[tmpProcessState]
        offset = `in`.readLong()
        name = `in`.readString()
        clipComment = `in`.readString()
        endTime = `in`.readInt()
        startTime = `in`.readInt()
        val tmpRecordMode = `in`.readInt()
        // A stored -1 restores a null recordMode; any other value indexes PlayMode.values(), so
        // the enum's declaration order must match the writer's.
        recordMode = if (tmpRecordMode == -1) null else PlayMode.values()[tmpRecordMode]
        filename = `in`.readString()
    }

    companion object {
        private val TAG = PlayerRecordingState::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<PlayerRecordingState> = object : Parcelable.Creator<PlayerRecordingState> {
            override fun createFromParcel(source: Parcel): PlayerRecordingState {
                return PlayerRecordingState(source)
            }

            override fun newArray(size: Int): Array<PlayerRecordingState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
