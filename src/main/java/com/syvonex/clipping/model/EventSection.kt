package com.syvonex.clipping.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Event section model
 * @property title Title of highlight/section
 * @property targetId Id of the target the highlight belongs to
 * @property startTimeTS Start timestamp of the section
 * @property startTimePTS Start pts timestamp of the section
 * @property endTimeTS End timestamp of the section
 * @property endTimePTS End pts timestamp of the section
 * @property id Id of the event section
 */
class EventSection() : Parcelable {
    /**
     * Unlike Clip, createdAt is kept as a String, not a Date.
     */
    var title: String? = null
    var targetId: String? = null
    var startTimeTS: Long? = null
    var startTimePTS: Long? = null
    var endTimeTS: Long? = null
    var endTimePTS: Long? = null
    var id: String? = null
    var createdAt: String? = null

    /**
     * Parcelable implementation
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        targetId = parcel.readString()
        // A written null comes back as null, and "as?" also turns any non-Long value into null
        // instead of throwing.
        startTimeTS = parcel.readValue(Long::class.java.classLoader) as? Long
        startTimePTS = parcel.readValue(Long::class.java.classLoader) as? Long
        endTimeTS = parcel.readValue(Long::class.java.classLoader) as? Long
        endTimePTS = parcel.readValue(Long::class.java.classLoader) as? Long
        id = parcel.readString()
        createdAt = parcel.readString()
    }

    /**
     * This write order is the read order in the Parcel constructor; adding a field means appending
     * it in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(targetId)
        parcel.writeValue(startTimeTS)
        parcel.writeValue(startTimePTS)
        parcel.writeValue(endTimeTS)
        parcel.writeValue(endTimePTS)
        parcel.writeString(id)
        parcel.writeString(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EventSection> = object : Parcelable.Creator<EventSection> {
            override fun createFromParcel(source: Parcel): EventSection = EventSection(source)
            override fun newArray(size: Int): Array<EventSection?> = arrayOfNulls(size)
        }
    }
}
