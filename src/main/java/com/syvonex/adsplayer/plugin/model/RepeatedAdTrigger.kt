package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.roundToInt

/**
 * Fires near startOffset and every repeatTime after it, once per period index. Played indexes are
 * kept and parcelled, so they survive recreation.
 */
class RepeatedAdTrigger private constructor(
    private val startOffset: Long,
    private val repeatTime: Long,
    private val playedTimes: ArrayList<Int>,
) : MidRollAdTrigger() {

    /**
     * A repeatTime of 0 or less, or a negative startOffset, throws IllegalArgumentException.
     */
    init {
        require(repeatTime > 0) {
            "repeatTime should be more than 0"
        }
        require(startOffset >= 0) {
            "startOffset should be more than 0"
        }
    }

    constructor(startOffset: Long, repeatTime: Long): this(startOffset, repeatTime, ArrayList())

    /**
     * Creates trigger that first fires at repeatTime and then every repeatTime.
     */
    constructor(repeatTime: Long) : this(
        repeatTime,
        repeatTime
    )

    /**
     * Reads fields in the order writeToParcel writes them: startOffset, repeatTime, then the
     * played periods.
     */
    constructor(parcel: Parcel) : this(
        startOffset = parcel.readLong(),
        repeatTime = parcel.readLong(),
        playedTimes = parcel.readArrayList(
            Long::class.java.classLoader) as ArrayList<Int>){
    }

    override fun trigger(data: TimeChangedEvent): Boolean {
        //check that time-changed less then 3 second from startOffset
        if (data.time >= startOffset - ADS_TIME_OFFSET) {

            // Example with startOffset 10000 and repeatTime 60000. Time 69000 gives remainder
            // 59000 and period round(0.98) = 1, and it fires because 59000 > 57000. Time 8000
            // gives -2000, which fires period 0.
            val itemPeriodTime = data.time - startOffset

            //calculate position in period
            val timeInCurrentPeriod = itemPeriodTime % repeatTime

            //calculate how many duration time have been passed
            val nearestPeriod = (itemPeriodTime.toDouble() / repeatTime).roundToInt()

            //check if period was fired earlier return false
            if(playedTimes.contains(nearestPeriod))
                // A period index fires at most once until cancel removes it.
                return false

            //skip when time is not within ADS_TIME_OFFSET of a period boundary
            if (  ADS_TIME_OFFSET <= timeInCurrentPeriod
                && timeInCurrentPeriod <= repeatTime - ADS_TIME_OFFSET)
                // Inside the period's middle, between 3000 and repeatTime - 3000 ms, nothing
                // fires.
                return false

            //fire event
            playedTimes.add(nearestPeriod)
            return true
        }
        else
            return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startOffset)
        parcel.writeLong(repeatTime)
        parcel.writeList(playedTimes)
    }

    override fun cancel(data: TimeChangedEvent) {
        // Removes only the period nearest the given time, so the event must lie near the fired
        // time to re-arm it.
        playedTimes.remove(((data.time - startOffset).toDouble() / repeatTime).roundToInt())
    }

    override fun toString(): String {
        return "RepeatedAdTrigger action = $action time = $repeatTime"
    }

    companion object CREATOR : Parcelable.Creator<RepeatedAdTrigger> {
        override fun createFromParcel(parcel: Parcel): RepeatedAdTrigger {
            return RepeatedAdTrigger(parcel)
        }

        override fun newArray(size: Int): Array<RepeatedAdTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
