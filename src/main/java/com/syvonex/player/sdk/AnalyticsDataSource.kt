/*
 * Read-only values describing one playback and its viewer; every property but isLive may be null,
 * so readers must allow for unset values.
 */
package com.syvonex.player.sdk

/**
 * Content and user values reported to analytics for one playback.
 */
interface AnalyticsDataSource {
    val isLive: Boolean
    val contentTitle: String?
    val tenant: String?
    val entityId: String?
    val entityType: EntityType?
    val categoryName: String?
    val eventId: String?
    val sportType: String?
    val userData: UserAnalyticsDataSource?
    val clubId: String?
    val clubName: String?
    val teamId: String?
    val teamName: String?
    val systemId: String?
    val systemName: String?
}
