package com.syvonex.tagging.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.core.model.VideoMode

/**
 * The section data model object, contains information that will be required to create a section.
 * You must specify either startTime and endTime or startUnixTimestamp and endUnixTimestamp, no other
 * combination is accepted.
 *
 * @title The section's title
 * @startTime The section start time or null, if created by startUnixTimestamp
 * @endTime The section end time or null, if created by endUnixTimestamp
 * @startUnixTimestamp The start time in UTC millis or null, if created by startTime
 * @endUnixTimestamp The end time  UTC millis Unix time or null, if created by endTime
 * @videoMode The video mode at creation
 * @isLive Was the section created in a live video mode
 *
 */
class SectionData private constructor(
    val title: String,
    val videoMode: VideoMode?,
    val isLive: Boolean?
) : Parcelable {

    /**
     * The public constructors set only one pair: startTime/endTime or the Unix timestamps. The
     * other pair stays null.
     */
    var startTime: Long? = null
        private set
    var endTime: Long? = null
        private set

    var startUnixTimestamp: Long? = null
        private set
    var endUnixTimestamp: Long? = null
        private set

    companion object CREATOR : Parcelable.Creator<SectionData> {
        override fun createFromParcel(parcel: Parcel): SectionData {
            return SectionData(parcel)
        }

        override fun newArray(size: Int): Array<SectionData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Title, videoMode and isLive are read first for the primary constructor, then the four times,
     * matching writeToParcel. A section built from Unix timestamps has no videoMode, so
     * VideoMode.fromString gives null back for it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        VideoMode.fromString(parcel.readString()),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
        // The times must follow isLive, since the primary constructor consumes its three values
        // before this body runs.
        startTime = parcel.readValue(Long::class.java.classLoader) as? Long
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        startUnixTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
        endUnixTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * The UTC time of the starting and ending of the section.
     *
     * @param title The section's title
     * @param startUnixTimestamp The start UTC time
     * @param endUnixTimestamp The end UTC time
     */
    constructor(
        title: String,
        startUnixTimestamp: Long,
        endUnixTimestamp: Long
    ) : this(title, null, null) {
        // Sections built from Unix timestamps carry no videoMode or isLive, so both stay null.
        this.startUnixTimestamp = startUnixTimestamp
        this.endUnixTimestamp = endUnixTimestamp
    }

    /**
     * The video time of the starting and ending of the section.
     * A section start and end time when given explicitly are in the video time of the event.
     *
     * @param title The section's title
     * @param startTime The section start time, of video time
     * @param endTime The section ending time, of video time
     * @param videoMode The current video mode of the event
     * @param isLive Whether the section was created in a live video mode
     */
    constructor(title: String, startTime: Long, endTime: Long, videoMode: VideoMode, isLive: Boolean) : this(title, videoMode, isLive) {
        // Sections built from video time always carry videoMode and isLive, because this
        // constructor takes them non-null.
        this.startTime = startTime
        this.endTime = endTime
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(videoMode.toString())
        parcel.writeValue(isLive)
        // The unused pair is written as nulls, so the reader restores the same pair choice.
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
        parcel.writeValue(startUnixTimestamp)
        parcel.writeValue(endUnixTimestamp)
    }
}
