package com.syvonex.tagging.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Defines the Player number with data model.
 * Contains the player number.
 */
data class PlayerNumberTagMetadata(var number: Int) : Parcelable, TagMetadata {

    override var metadata: Map<String, Any>
        get() {
            // Builds a new map on every read, so the "number" entry always matches the current
            // number.
            return HashMap<String, Any>().also {
                it["number"] = number
            }
        }
        set(value) {
            // The map holds an Int under "number", as TaggingService reads it.
            number = value["number"] as Int
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only field written; createFromParcel reads this single int back in the same order.
        parcel.writeInt(number)
    }

    companion object CREATOR : Parcelable.Creator<PlayerNumberTagMetadata> {

        override fun createFromParcel(parcel: Parcel): PlayerNumberTagMetadata {
            return PlayerNumberTagMetadata(parcel.readInt())
        }

        override fun newArray(size: Int): Array<PlayerNumberTagMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
