package com.syvonex.playerui.model

import android.os.Parcelable
import com.syvonex.player.sdk.UserAnalyticsDataSource

/**
 * Analytics data a host hands to PlayerUIFactory; it travels to the player in the fragment's
 * arguments, so it must be Parcelable.
 */
interface PlayerUIAnalyticsDataSource : Parcelable {
    val tenant: String?
    val categoryName: String?
    val clubId: String?
    val clubName: String?
    val teamId: String?
    val teamName: String?
    val systemId: String?
    val systemName: String?
    val userData: UserAnalyticsDataSource?
}
