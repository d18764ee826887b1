/*
 * Fires once on a PLAYBACK_STARTED event, then waits for cancel to rearm it.
 */
package com.syvonex.adsplayer.plugin.model

import android.os.Parcel
import android.os.Parcelable

class PreRollAdTrigger : VideoAdTrigger(AdAction.PLAYBACK_STARTED) {
    private var fired = false

    /**
     * After the first matching call this method returns false until cancel() is called.
     * */
    override fun trigger(data: AdTriggerEvent): Boolean {
        // fired is checked first, so once it is set the action is not even compared.
        return if (!fired && super.trigger(data)) {
            fired = true
            true
        } else false
    }

    override fun cancel(data: AdTriggerEvent) {
        fired = false
    }

    companion object CREATOR : Parcelable.Creator<PreRollAdTrigger> {
        override fun createFromParcel(parcel: Parcel): PreRollAdTrigger {
            // No state is read from the parcel, so the new trigger always starts unfired.
            return PreRollAdTrigger()
        }

        override fun newArray(size: Int): Array<PreRollAdTrigger?> {
            return arrayOfNulls(size)
        }
    }
}
