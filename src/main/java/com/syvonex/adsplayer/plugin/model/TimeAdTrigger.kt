/*
 * Fires a mid-roll once when a time-changed event lands within ADS_TIME_OFFSET of a fixed time. It
 * then stays silent until either cancel overload clears the flag.
 */
package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable

class TimeAdTrigger(
    private val timeOffset: Long
) : MidRollAdTrigger() {

    private var fired = false

    constructor(parcel: Parcel) : this(
        timeOffset = parcel.readLong()
    )

    override fun cancel(data: AdTriggerEvent) {
        fired = false
    }

    override fun cancel(data: TimeChangedEvent) {
        fired = false
    }

    /**
     * With timeOffset 60000 the window is 57000 to 63000 inclusive; an offset below 3000 gives a
     * negative lower bound, so time 0 matches.
     */
    override fun trigger(data: TimeChangedEvent): Boolean {
        return if (!fired
            && data.time >= timeOffset - ADS_TIME_OFFSET
            && data.time <= timeOffset + ADS_TIME_OFFSET) {
            fired = true
            true
        } else false

    }

    /**
     * Only the offset is parceled; the fired flag is not.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timeOffset)
    }

    override fun toString(): String {
        return "TimeAdTrigger action = $action time = $timeOffset"
    }

    companion object CREATOR : Parcelable.Creator<TimeAdTrigger> {
        override fun createFromParcel(parcel: Parcel): TimeAdTrigger {
            return TimeAdTrigger(parcel)
        }

        override fun newArray(size: Int): Array<TimeAdTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
