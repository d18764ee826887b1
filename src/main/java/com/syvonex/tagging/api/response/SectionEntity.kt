/*
 * Holds one section read from a reply, and any field whose key is missing stays null. Each time
 * arrives as a Double "TS" value and a Long "PTS" value, and Gson turns createdAt into a Date.
 */
package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName
import java.util.Date

class SectionEntity {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("targetId")
    var targetId: String? = null

    @SerializedName("startTimeTS")
    var startTimeTS: Double? = null

    @SerializedName("startTimePTS")
    var startTimePTS: Long? = null

    @SerializedName("endTimeTS")
    var endTimeTS: Double? = null

    @SerializedName("endTimePTS")
    var endTimePTS: Long? = null

    @SerializedName("createdAt")
    var createdAt: Date? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("status")
    var status: String? = null
}
