/*
 * Describes one sports event with its time window, playback links and title, and carries it
 * between Android components as a Parcelable. When no status is passed, one is derived from the
 * device clock at construction time and then kept. It is not recomputed later, and the parcel path
 * restores the stored status rather than deriving a new one.
 */
package com.syvonex.playerui.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvonex.core.model.SportType
import java.util.Date

data class EventItem(
    val eventId: String,
    val sport: SportType,
    val startDate: Date,
    val endDate: Date,
    var status: EventStatus = run {
        /**
         * Worked example with start 1000 and end 2000: now 999 gives UPCOMING, now 1500 or exactly
         * 2000 gives LIVE because both bounds are inclusive, and now 2001 gives VOD.
         */
        val eventStartTime = startDate.time // ms since Jan 1st 1970
        val eventEndTime = endDate.time // same
        val currentTime = Date().time      // same
        if (currentTime < eventStartTime)
            EventStatus.UPCOMING
        else if (eventStartTime > currentTime || eventEndTime < currentTime) {
            if (currentTime > eventEndTime) {
                EventStatus.VOD
            } else {
                EventStatus.UNDEFINED
            }
        } else {
            EventStatus.LIVE
        }
    },
    val hdEvent: Uri? = null, val panoEvent: Uri? = null,
    val highlightEvent: Uri? = null, val title: String
) : Parcelable {

    // The write order must match the positional argument order in createFromParcel. Sport and
    // status are stored by enum name rather than by EventStatus.value, so on read valueOf needs a
    // constant with exactly that name.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(sport.name)
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeString(status.name)
        parcel.writeParcelable(hdEvent, flags)
        parcel.writeParcelable(panoEvent, flags)
        parcel.writeParcelable(highlightEvent, flags)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventItem> {
        /**
         * Any null string read here throws through !!, so eventId, sport, status and title must
         * always be written non-null.
         */
        override fun createFromParcel(parcel: Parcel) = EventItem(
            parcel.readString()!!,
            SportType.valueOf(parcel.readString()!!),
            parcel.readSerializable() as Date,
            parcel.readSerializable() as Date,
            EventStatus.valueOf(parcel.readString()!!),
            parcel.readParcelable(EventItem::class.java.classLoader),
            parcel.readParcelable(EventItem::class.java.classLoader),
            parcel.readParcelable(EventItem::class.java.classLoader),
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<EventItem?> {
            return arrayOfNulls(size)
        }
    }
}
