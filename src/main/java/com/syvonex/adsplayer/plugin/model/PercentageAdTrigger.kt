/*
 * Fires a mid-roll once when playback reaches a given percentage of the current duration, within
 * ADS_TIME_OFFSET either side. The target time comes from each event's duration and is cached
 * until the duration changes. Either cancel overload clears the fired flag so the trigger can fire
 * again.
 */
package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable

class PercentageAdTrigger(
    private val percentageOffset: Double,
) : MidRollAdTrigger() {
    /**
     * Duration last used to compute timeOffset; while the duration is 0 the offset stays 0.
     */
    private var lastDuration = 0L

    private var timeOffset = 0L
    private var fired = false

    constructor(parcel: Parcel) : this(
        percentageOffset = parcel.readDouble()
    )

    override fun cancel(data: AdTriggerEvent) {
        fired = false
    }

    override fun cancel(data: TimeChangedEvent) {
        fired = false
    }

    override fun trigger(data: TimeChangedEvent): Boolean {
        calcTimeOffset(data.duration)
        return if (!fired
            && data.time >= timeOffset - ADS_TIME_OFFSET
            && data.time <= timeOffset + ADS_TIME_OFFSET) {
            fired = true
            true
        } else false
    }

    private fun calcTimeOffset(duration: Long): Long {
        if(lastDuration != duration){
            lastDuration = duration
            // For example, 25 percent of 600000 gives 150000, so times from 147000 to 153000
            // inclusive fire.
            timeOffset = (duration * percentageOffset/100).toLong()
        }
        return timeOffset
    }

    /**
     * Only the percentage is written, so a restored trigger starts unfired with no cached offset.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(percentageOffset)
    }

    override fun toString(): String {
        return "PercentageAdTrigger action = $action percentageOffset = $percentageOffset timeOffset = $timeOffset"
    }

    companion object CREATOR : Parcelable.Creator<PercentageAdTrigger> {
        override fun createFromParcel(parcel: Parcel): PercentageAdTrigger {
            return PercentageAdTrigger(parcel)
        }

        override fun newArray(size: Int): Array<PercentageAdTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
