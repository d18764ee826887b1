/*
 * Sealed trigger base: trigger matches the event's action, cancel resets subclass state, and
 * parceling writes nothing unless a subclass overrides it.
 */
package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Tolerance on either side of a target time, in the same units as event times.
 */
internal const val ADS_TIME_OFFSET = 3000L

sealed class VideoAdTrigger(
    val action: AdAction
) : Parcelable
{
    /**
     * Returns true when the event carries this trigger's action.
     * */
    internal open fun  trigger(data: AdTriggerEvent): Boolean {
        return data.action == action
    }

    internal abstract fun cancel(data: AdTriggerEvent)

    override fun toString() = "VideoAdTrigger action = $action"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }
}
