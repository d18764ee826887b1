/*
 * Holds the tenant, category, club, team and system details for player analytics as an immutable
 * value that implements PlayerUIAnalyticsDataSource and can pass between Android components as a
 * Parcelable. Instances are made directly or through the nested Builder, whose build step hands
 * each collected field to the primary constructor. Parceling writes the eight strings and then
 * userData in one fixed order. The parcel constructor reads them back in that same order, so the
 * two lists must change together.
 */
package com.syvonex.playerui.model

import android.os.Parcel
import android.os.Parcelable
import com.syvonex.player.sdk.UserAnalyticsDataSource

data class DefaultPlayerUIAnalyticsDataSource(
    override val tenant: String? = null, override val categoryName: String? = null,
    override val clubId: String? = null, override val clubName: String? = null,
    override val teamId: String? = null, override val teamName: String? = null,
    override val systemId: String? = null, override val systemName: String? = null,
    override val userData: UserAnalyticsDataSource? = null
) :
    PlayerUIAnalyticsDataSource, Parcelable {
    /**
     * Reads fields by position: the eight readString calls fill tenant through systemName in the
     * primary constructor's order, which matches the write order below. The class loader of
     * UserAnalyticsDataSource is passed so the nested parcelable can be resolved.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<Parcelable>(UserAnalyticsDataSource::class.java.classLoader) as UserAnalyticsDataSource?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tenant)
        parcel.writeString(categoryName)
        parcel.writeString(clubId)
        parcel.writeString(clubName)
        parcel.writeString(teamId)
        parcel.writeString(teamName)
        parcel.writeString(systemId)
        parcel.writeString(systemName)
        // userData is cast to Parcelable before writing, so any non-null value must also implement
        // Parcelable at runtime or this cast throws. A null userData is written as a null
        // parcelable and read back as null.
        parcel.writeParcelable(userData as Parcelable?, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android's Parcelable machinery can find it, and each
     * instance is rebuilt through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DefaultPlayerUIAnalyticsDataSource> {
        override fun createFromParcel(parcel: Parcel): DefaultPlayerUIAnalyticsDataSource {
            return DefaultPlayerUIAnalyticsDataSource(parcel)
        }

        override fun newArray(size: Int): Array<DefaultPlayerUIAnalyticsDataSource?> {
            return arrayOfNulls(size)
        }
    }

    data class Builder(
        private var tenant: String? = null,
        private var categoryName: String? = null,
        private var userData: UserAnalyticsDataSource? = null,
        private var clubId: String? = null,
        private var clubName: String? = null,
        private var teamId: String? = null,
        private var teamName: String? = null,
        private var systemId: String? = null,
        private var systemName: String? = null,
    ) {
        fun tenant(tenant: String?) = apply { this.tenant = tenant }
        fun categoryName(categoryName: String?) = apply { this.categoryName = categoryName }
        fun userData(userData: UserAnalyticsDataSource?) = apply { this.userData = userData }
        fun clubId(clubId: String?) = apply { this.clubId = clubId }
        fun clubName(clubName: String?) = apply { this.clubName = clubName }
        fun teamId(teamId: String?) = apply { this.teamId = teamId }
        fun teamName(teamName: String?) = apply { this.teamName = teamName }
        fun systemId(systemId: String?) = apply { this.systemId = systemId }
        fun systemName(systemName: String?) = apply { this.systemName = systemName }

        /**
         * Replaces every field with the source's value, nulls included, so anything set on this
         * builder before the call is overwritten rather than kept. Setters called afterwards still
         * take effect.
         */
        fun mergeWith(dataSource: PlayerUIAnalyticsDataSource) = apply {
            tenant = dataSource.tenant
            categoryName = dataSource.categoryName
            clubId = dataSource.clubId
            clubName = dataSource.clubName
            teamId = dataSource.teamId
            teamName = dataSource.teamName
            systemId = dataSource.systemId
            systemName = dataSource.systemName
            userData = dataSource.userData
        }

        /**
         * Returns the interface type, so callers see only PlayerUIAnalyticsDataSource.
         */
        fun build(): PlayerUIAnalyticsDataSource {
            return DefaultPlayerUIAnalyticsDataSource(
                tenant = tenant,
                categoryName = categoryName,
                userData = userData,
                clubId = clubId,
                clubName = clubName,
                teamId = teamId,
                teamName = teamName,
                systemId = systemId,
                systemName = systemName,
            )
        }
    }
}
