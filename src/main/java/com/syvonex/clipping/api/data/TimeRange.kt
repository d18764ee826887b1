/*
 * Parcelable time range that rejects, at construction, an end before its start or a negative
 * start.
 */
package com.syvonex.clipping.api.data

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TimeRange(
    val startTime: Long,
    val endTime: Long
) : Parcelable {
    init {
        // The end is checked first, so (-5, -10) reports the end error. Equal times pass, giving
        // an empty range.
        when {
            endTime < startTime ->
                throw IllegalStateException("EndTime can't be less than start time")
            startTime < 0 ->
                throw IllegalStateException("StartTime can't be less than 0")
        }
    }
}
