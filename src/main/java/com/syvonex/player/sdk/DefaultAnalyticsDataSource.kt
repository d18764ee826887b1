/*
 * Holds an immutable set of analytics fields describing played content and its context, with a
 * mutable Builder for assembling them and Parcelable support so an instance can pass between
 * Android components. The Builder takes fields one at a time, or copies all of them from any
 * AnalyticsDataSource through mergeWith, and build turns the current values into the data class.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order, so the two must always change together. CREATOR is what Android uses to rebuild
 * instances from a Parcel.
 */
package com.syvonex.player.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * Every field defaults to false or null, so an instance built with no arguments is valid; as a
 * data class, equals, hashCode and copy cover all fifteen properties.
 */
data class DefaultAnalyticsDataSource(
    override val isLive                               : Boolean                  = false,
    override val contentTitle                         : String?                  = null,
    override val tenant                               : String?                  = null,
    override val entityId                             : String?                  = null,
    override val entityType                           : EntityType?              = null,
    override val categoryName                         : String?                  = null,
    override val eventId                              : String?                  = null,
    override val sportType                            : String?                  = null,
    override val userData                             : UserAnalyticsDataSource? = null,
    override val clubId                               : String?                  = null,
    override val clubName                             : String?                  = null,
    override val teamId                               : String?                  = null,
    override val teamName                             : String?                  = null,
    override val systemId                             : String?                  = null,
    override val systemName                           : String?                  = null
): AnalyticsDataSource, Parcelable {

    /**
     * Each setter returns the same builder through apply, so calls chain on one shared mutable
     * object; a builder reused after build still holds every earlier value.
     */
    data class Builder(
        private var isLive: Boolean                                  = false,
        private var contentTitle: String?                            = null,
        private var tenant: String?                                  = null,
        private var entityId: String?                                = null,
        private var entityType: EntityType?                          = null,
        private var categoryName: String?                            = null,
        private var eventId: String?                                 = null,
        private var sportType: String?                               = null,
        private var userData: UserAnalyticsDataSource?               = null,
        private var clubId: String?                                  = null,
        private var clubName: String?                                = null,
        private var teamId: String?                                  = null,
        private var teamName: String?                                = null,
        private var systemId: String?                                = null,
        private var systemName: String?                              = null
    ) {
        fun categoryName(categoryName: String?): Builder = apply { this.categoryName  = categoryName   }
        fun clubId(clubId: String?): Builder = apply { this.clubId = clubId     }
        fun clubName(clubName: String?): Builder = apply { this.clubName  = clubName }
        fun contentTitle(contentTitle: String?): Builder = apply { this.contentTitle    = contentTitle   }
        fun entityId(entityId: String?): Builder = apply {  this.entityId   = entityId    }
        fun entityType(entityType: EntityType?): Builder = apply { this.entityType   = entityType    }
        fun eventId(eventId: String?): Builder = apply { this.eventId  = eventId   }
        /**
         * A null argument leaves the current value unchanged because the field itself is a
         * non-null Boolean; for example, isLive(true) followed by isLive(null) still builds with
         * isLive true.
         */
        fun isLive(isLive: Boolean?): Builder = apply {  this.isLive  = isLive ?: this.isLive    }
        /**
         * Every field is overwritten, nulls included, so values set before mergeWith are lost.
         * Setters called after it override the merged values, which makes call order matter: merge
         * first, then adjust.
         */
        fun mergeWith(dataSource: AnalyticsDataSource): Builder = apply {
            isLive          = dataSource.isLive
            contentTitle    = dataSource.contentTitle
            tenant          = dataSource.tenant
            entityId        = dataSource.entityId
            entityType      = dataSource.entityType
            categoryName    = dataSource.categoryName
            eventId         = dataSource.eventId
            sportType       = dataSource.sportType
            userData        = dataSource.userData
            clubId          = dataSource.clubId
            clubName        = dataSource.clubName
            teamId          = dataSource.teamId
            teamName        = dataSource.teamName
            systemId        = dataSource.systemId
            systemName      = dataSource.systemName
        }
        fun sportType(sportType: String?): Builder = apply { this.sportType  = sportType   }
        fun systemId(systemId: String?): Builder = apply { this.systemId = systemId  }
        fun systemName(systemName: String?): Builder = apply { this.systemName   = systemName  }
        fun teamId(teamId: String?): Builder = apply { this.teamId  = teamId   }
        fun teamName(teamName: String?): Builder = apply { this.teamName   = teamName    }
        fun tenant(tenant: String?): Builder = apply {  this.tenant  = tenant    }
        fun userData(userData: UserAnalyticsDataSource?): Builder = apply {  this.userData  = userData    }
        /**
         * Creates a new instance from the builder's current values, and the builder stays usable
         * afterwards; userData is passed as the same reference, not a copy.
         */
        fun build() = DefaultAnalyticsDataSource(
            isLive          = isLive,
            contentTitle    = contentTitle,
            tenant          = tenant,
            entityId        = entityId,
            entityType      = entityType,
            categoryName    = categoryName,
            eventId         = eventId,
            sportType       = sportType,
            userData        = userData,
            clubId          = clubId,
            clubName        = clubName,
            teamId          = teamId,
            teamName        = teamName,
            systemId        = systemId,
            systemName      = systemName
        )
    }

    /**
     * Arguments are positional and follow the primary constructor's order, matching writeToParcel
     * exactly. entityType stays null when the stored string is null; otherwise valueOf throws
     * IllegalArgumentException for a name that is not an EntityType constant. userData is read
     * with the class loader of UserAnalyticsDataSource.
     */
    constructor(source: Parcel) : this(
        source.readByte() != 0.toByte(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()?.let { EntityType.valueOf(it) },
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable(UserAnalyticsDataSource::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Zero means the parcelled contents carry no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The Boolean is stored as a single byte, 1 or 0; the Parcel constructor treats any
        // non-zero byte as true.
        writeByte((if (isLive) 1 else 0).toByte())
        writeString(contentTitle)
        writeString(tenant)
        writeString(entityId)
        // written as null when absent so that reading back yields null instead of failing in valueOf
        writeString(entityType?.name)
        writeString(categoryName)
        writeString(eventId)
        writeString(sportType)
        // The nested object is written with the same flags passed in, and a null userData is
        // recorded as null, so readParcelable returns null for it.
        writeParcelable(userData, flags)
        writeString(clubId)
        writeString(clubName)
        writeString(teamId)
        writeString(teamName)
        writeString(systemId)
        writeString(systemName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultAnalyticsDataSource> =
            object : Parcelable.Creator<DefaultAnalyticsDataSource> {
                override fun createFromParcel(source: Parcel): DefaultAnalyticsDataSource =
                    DefaultAnalyticsDataSource(source)

                // Returns an array of the requested size filled with nulls, which the framework
                // then populates.
                override fun newArray(size: Int): Array<DefaultAnalyticsDataSource?> = arrayOfNulls(size)
            }
    }
}
