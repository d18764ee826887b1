package com.syvonex.player.sdk

import android.os.Parcelable

/**
 * The user values reported to analytics.
 */
interface UserAnalyticsDataSource : Parcelable {
    val userId: String?
    val userType: UserType?
}
