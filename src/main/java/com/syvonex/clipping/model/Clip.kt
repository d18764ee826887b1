/*
 * Carries the nullable metadata of one clip and moves it between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances through that constructor. Subclasses such as EventClip run both
 * base steps first and then append their own fields, so the base layout must stay in step.
 */
package com.syvonex.clipping.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

open class Clip() : Parcelable {
    var id: String? = null
    var name: String? = null
    var createdAt: Date? = null
    var fromTime: Long? = null
    var toTime: Long? = null
    var videoUrl: String? = null
    var downloadableVideoUrl: String? = null
    var thumbnail: String? = null
    var status: ClippingStatus? = null

    /**
     * Computed on each read as toTime minus fromTime, or 0 when either is null; fromTime 1000 and
     * toTime 4500 give 3500.
     */
    val duration: Long
        get() = elapsedTime(this.fromTime, toTime)

    private fun elapsedTime(from: Long?, to: Long?): Long{
        if (from == null || to == null) return 0
        return to - from
    }

    protected constructor(source: Parcel) : this() {
        id = source.readString()
        name = source.readString()
        createdAt = source.readSerializable() as Date?
        fromTime = source.readValue(Long::class.java.classLoader) as Long?
        toTime = source.readValue(Long::class.java.classLoader) as Long?
        videoUrl = source.readString()
        downloadableVideoUrl = source.readString()
        thumbnail = source.readString()
        // Status travels as its ordinal, so reordering ClippingStatus constants changes what
        // parcelled values mean; a null written by writeValue reads back as null.
        var statusOrdinal: Int? = source.readValue(Int::class.java.classLoader) as Int?
        status = statusOrdinal?.let { ClippingStatus.values()[it] }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeSerializable(createdAt)
        writeValue(fromTime)
        writeValue(toTime)
        writeString(videoUrl)
        writeString(downloadableVideoUrl)
        writeString(thumbnail)
        writeValue(status?.ordinal)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Clip> = object : Parcelable.Creator<Clip> {
            override fun createFromParcel(source: Parcel): Clip = Clip(source)
            override fun newArray(size: Int): Array<Clip?> = arrayOfNulls(size)
        }
    }
}
