/*
 * Parcelable snapshot of a marking process: its step in the marking enum plus start and end times
 * as longs. A new instance starts IDLE with both times zero. writeToParcel and the Parcel
 * constructor must keep the same field order, with the process state sent as its enum ordinal or
 * -1 for null.
 */
package com.syvonex.playerui

import android.os.Parcel
import android.os.Parcelable

class PlayerMarkingState : Parcelable {

    var processState: MarkingProcessState? = null
    var endTime: Long = 0
    var startTime: Long = 0

    enum class MarkingProcessState {
        IDLE, PREPARE, MARKING, SAVING
    }

    /**
     * Runs before either secondary constructor's body, so the Parcel constructor then overwrites
     * this IDLE.
     */
    init {
        processState = MarkingProcessState.IDLE
    }

    constructor()

    override fun toString(): String {
        return "PlayerMarkingState{" +
                "markingProcessState=" + processState +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Ordinals tie the parcel to the enum's declaration order: PREPARE goes out as 1 and reads
        // back as values()[1].
        dest.writeInt(if (processState == null) -1 else processState!!.ordinal)
        dest.writeLong(endTime)
        dest.writeLong(startTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) {
        val tmpProcessState = `in`.readInt()
        processState = if (tmpProcessState == -1) null else MarkingProcessState.values()[tmpProcessState]
        endTime = `in`.readLong()
        startTime = `in`.readLong()
    }

    companion object {
        private val TAG = PlayerMarkingState::class.java.simpleName

        @JvmField
        val CREATOR: Parcelable.Creator<PlayerMarkingState> = object : Parcelable.Creator<PlayerMarkingState> {
            override fun createFromParcel(source: Parcel): PlayerMarkingState {
                return PlayerMarkingState(source)
            }

            override fun newArray(size: Int): Array<PlayerMarkingState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
