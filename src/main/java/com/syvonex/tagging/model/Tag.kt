/*
 * Holds one event tag with its type, times, offsets, status and optional player-number metadata,
 * and carries it across Android Parcels. The Parcel constructor must read fields in the same order
 * writeToParcel writes them, and CREATOR rebuilds a Tag through that constructor.
 */
package com.syvonex.tagging.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Represents a tag in an event.
 */
data class Tag @JvmOverloads constructor(var id: String,
               var eventId: String,
               var type: TagType,
               var time: Long?,
               var leftTimeOffset: Long,
               var rightTimeOffset: Long,
               var unixTimestamp: Long? = null,
               var createdAt: Date? = null,
               var status: Status,
               var metadata: Metadata = Metadata()): Parcelable {

    @Parcelize
    data class Metadata(val playerNumber: PlayerNumberTagMetadata? = null) : Parcelable

    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel)
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Nullable Longs go through readValue, so a null that was written comes back as null; id,
     * eventId and metadata use !! and throw if null was read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        TagType.fromString(parcel.readString()),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
        Status.fromString(parcel.readString()),
        parcel.readParcelable(Metadata::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventId)
        parcel.writeString(type.toString())
        parcel.writeValue(time)
        parcel.writeLong(leftTimeOffset)
        parcel.writeLong(rightTimeOffset)
        parcel.writeValue(unixTimestamp)
        // The Date is stored as its epoch milliseconds and rebuilt with Date(it) on read.
        parcel.writeValue(createdAt?.time)
        parcel.writeString(status.toString())
        parcel.writeParcelable(metadata, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
