/*
 * Carries three UI flags through an Android Parcel, writing each Boolean as an Int (1 or 0) and
 * reading it back as true for any non-zero value. createFromParcel reads the Ints in the same
 * order writeToParcel writes them, so reordering either side would swap the flags.
 */
package com.syvonex.playerui.model

import android.os.Parcel
import android.os.Parcelable

data class SupportInformation(
    val displayFullMessage: Boolean = false,
    val showCardboardDemo: Boolean = false,
    val waitingForAdditionalAnalytics: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeInt(if (displayFullMessage) 1 else 0)
            writeInt(if (showCardboardDemo) 1 else 0)
            writeInt(if (waitingForAdditionalAnalytics) 1 else 0)
        }
    }

    /**
     * The companion is named CREATOR so it serves as the Parcelable.Creator that Android looks up
     * when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<SupportInformation> {
        override fun createFromParcel(parcel: Parcel): SupportInformation {
            return SupportInformation(
                displayFullMessage =  (parcel.readInt() != 0),
                showCardboardDemo =  (parcel.readInt() != 0),
                waitingForAdditionalAnalytics =  (parcel.readInt() != 0)
            )
        }

        override fun newArray(size: Int): Array<SupportInformation?> {
            return arrayOfNulls(size)
        }
    }
}
