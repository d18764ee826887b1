/*
 * Carries an event's status, sport, dates, media URIs, analytics source and UI and support
 * configuration between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel have to handle the fields in exactly the same order, because a Parcel
 * holds no field names. Adding or reordering a field means changing both sides the same way.
 */
package com.syvonex.playerui

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.syvonex.core.model.SportType
import com.syvonex.playerui.model.EventStatus
import com.syvonex.playerui.model.PlayerUIAnalyticsDataSource
import com.syvonex.playerui.model.SupportInformation
import com.syvonex.playerui.model.UiConfiguration
import java.util.Date

data class InfoContainer(val status: EventStatus? = null,
                         val entityId: String?,
                         val sportType: SportType,
                         val startDate: Date? = null,
                         val endDate: Date? = null,
                         val hdEvent: Uri?,
                         val panoEvent: Uri? = null,
                         val highlightEvent: Uri? = null,
                         val title: String?,
                         val eventId: String?,
                         val entity: String?,
                         val analyticsDataSource: PlayerUIAnalyticsDataSource?,
                         val ui: UiConfiguration,
                         val support: SupportInformation) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The nullable enum is written as a presence flag followed by its name. A null status
        // writes only 0, and the reader checks the flag before reading a string.
        if (status != null) {
            dest.writeInt(1)
            dest.writeString(status.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(entityId)
        // sportType is non-null and is stored by name. On read, valueOf throws if the name is not
        // a SportType constant.
        dest.writeString(sportType.name)
        // Dates go through Java serialization. A null writes a null marker and reads back as null,
        // which is why the reader casts to Date?.
        dest.writeSerializable(startDate)
        dest.writeSerializable(endDate)
        dest.writeParcelable(hdEvent, flags)
        dest.writeParcelable(panoEvent, flags)
        dest.writeParcelable(highlightEvent, flags)
        dest.writeString(title)
        dest.writeString(eventId)
        dest.writeString(entity)
        dest.writeParcelable(analyticsDataSource, flags)
        // ui and support are written in place with no class header, so the reader has to call
        // their own CREATORs instead of readParcelable.
        ui.writeToParcel(dest, 0)
        support.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InfoContainer> {
            override fun newArray(size: Int) = arrayOfNulls<InfoContainer?>(size)

            // The reader assumes a non-null parcel. readParcelable resolves the URI and analytics
            // classes with this class's loader.
            override fun createFromParcel(source: Parcel?): InfoContainer {
                return InfoContainer(
                        status = if (source!!.readInt() != 0) EventStatus.valueOf(source.readString()!!) else null,
                        entityId = source.readString(),
                        sportType = SportType.valueOf(source.readString()!!),
                        startDate = source.readSerializable() as Date?,
                        endDate = source.readSerializable() as Date?,
                        hdEvent = source.readParcelable(InfoContainer::class.java.classLoader),
                        panoEvent = source.readParcelable(InfoContainer::class.java.classLoader),
                        highlightEvent = source.readParcelable(InfoContainer::class.java.classLoader),
                        title = source.readString(),
                        eventId = source.readString(),
                        entity = source.readString(),
                        analyticsDataSource = source.readParcelable(InfoContainer::class.java.classLoader),
                        ui = UiConfiguration.CREATOR.createFromParcel(source),
                        support = SupportInformation.CREATOR.createFromParcel(source)
                )
            }
        }
    }
}
