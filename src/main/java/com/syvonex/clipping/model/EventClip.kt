/*
 * Extends Clip with an event id and a video mode, parcelling them after the base fields so one
 * Parcel holds both layers.
 */
package com.syvonex.clipping.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.core.model.VideoMode

class EventClip : Clip, Parcelable {

    var eventId: String? = null
    var videoMode: VideoMode? = null

    constructor() : super()

    /**
     * super(source) must consume the base fields first, matching writeToParcel, which writes them
     * before eventId and videoMode.
     */
    protected constructor(source: Parcel) : super(source) {
        eventId = source.readString()
        // videoMode is stored as its ordinal, so it depends on VideoMode's constant order; a null
        // ordinal restores null.
        var videoModeOrdinal: Int? = source.readValue(Int::class.java.classLoader) as Int?
        videoMode = videoModeOrdinal?.let { VideoMode.values()[it] }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        super.writeToParcel(dest, flags)
        writeString(eventId)
        writeValue(videoMode?.ordinal)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EventClip> = object : Parcelable.Creator<EventClip> {
            override fun createFromParcel(source: Parcel): EventClip = EventClip(source)
            override fun newArray(size: Int): Array<EventClip?> = arrayOfNulls(size)
        }
    }
}
