/*
 * Holds an optional user id and user type for analytics and makes them Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.syvonex.player.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * A default realization of [UserAnalyticsDataSource], contains only the basic analytics user data.
 */
data class DefaultUserAnalyticsDataSource(
    override val userId: String? = null,
    override val userType: UserType? = null
) : UserAnalyticsDataSource, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()?.let { UserType.valueOf(it) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userType?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DefaultUserAnalyticsDataSource> {
        override fun createFromParcel(parcel: Parcel): DefaultUserAnalyticsDataSource {
            return DefaultUserAnalyticsDataSource(parcel)
        }

        override fun newArray(size: Int): Array<DefaultUserAnalyticsDataSource?> {
            return arrayOfNulls(size)
        }
    }
}
