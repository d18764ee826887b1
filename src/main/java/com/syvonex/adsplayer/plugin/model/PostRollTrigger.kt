/*
 * Fires once on a PLAYBACK_FINISHED event and then stays silent until cancel resets it. It parcels
 * nothing, so a recreated instance starts unfired.
 */
package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable

private class PostRollTrigger : VideoAdTrigger(AdAction.PLAYBACK_FINISHED) {
    private var fired = false

    override fun trigger(data: AdTriggerEvent): Boolean {
        // super.trigger matches only PLAYBACK_FINISHED events, so other actions leave fired
        // untouched.
        return if (!fired && super.trigger(data)) {
            fired = true
            true
        } else false
    }

    override fun cancel(data: AdTriggerEvent) {
        fired = false
    }

    companion object CREATOR : Parcelable.Creator<PostRollTrigger> {
        override fun createFromParcel(parcel: Parcel): PostRollTrigger {
            return PostRollTrigger()
        }

        override fun newArray(size: Int): Array<PostRollTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
