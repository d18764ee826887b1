package com.syvonex.tagging.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * The section model object, which contains section information.
 *
 * @id Unique section identifier
 * @eventId The event this section belongs to
 * @title A title for the section
 * @startTime The section start time or null, if created by startUnixTimestamp
 * @endTime The section end time or null, if created by endUnixTimestamp
 * @startUnixTimestamp The start time in Unix time or null, if created by startTime
 * @endUnixTimestamp The end time in Unix time or null, if created by endTime
 * @createdAt The time the section was created
 * @status The section's synchronization status
 *
 */
data class Section @JvmOverloads constructor(
    var id: String,
    var eventId: String,
    var title: String,
    var startTime: Long?,
    var endTime: Long?,
    var startUnixTimestamp: Long? = null,
    var endUnixTimestamp: Long? = null,
    var createdAt: Date? = null,
    var status: Status
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            return Section(parcel)
        }

        override fun newArray(size: Int): Array<Section?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing the order on one
     * side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
        Status.fromString(parcel.readString())
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventId)
        parcel.writeString(title)
        // writeValue keeps a null as null, so a time pair that is not set reads back as null, not
        // zero.
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
        parcel.writeValue(startUnixTimestamp)
        parcel.writeValue(endUnixTimestamp)
        // createdAt travels as epoch millis and is rebuilt as a Date on read, and null stays null.
        parcel.writeValue(createdAt?.time)
        // Written as the lowercase value string. Status.fromString turns missing or unknown text
        // into UNKNOWN.
        parcel.writeString(status.toString())
    }
}
