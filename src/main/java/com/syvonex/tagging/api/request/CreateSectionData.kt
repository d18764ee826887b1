/*
 * Builds the body for creating or updating a section. Gson writes each property under its
 * SerializedName rather than its Kotlin name.
 */
package com.syvonex.tagging.api.request

import com.google.gson.annotations.SerializedName

/**
 * Several keys differ from the property names: eventId goes out as "targetId", videoMode as
 * "streamName", streamType as "videoType" and syncMode as "mode". The start and end each carry
 * both a Long "TS" value and a Long "PTS" value. All fields are nullable.
 */
data class CreateSectionData(  @SerializedName("title")
                               private val title: String?,
                               @SerializedName("targetId")
                               private val eventId: String?,
                               @SerializedName("streamName")
                               private val videoMode: String?,
                               @SerializedName("videoType")
                               private val streamType: String?,
                               @SerializedName("startTimeTS")
                               private val startUnixTimestamp: Long?,
                               @SerializedName("startTimePTS")
                               private val startTime: Long?,
                               @SerializedName("endTimeTS")
                               private val endUnixTimestamp: Long?,
                               @SerializedName("endTimePTS")
                               private val endTime: Long?,
                               @SerializedName("mode")
                               private val syncMode: String?,
)
