/*
 * Builds the body for creating or updating a tag, with each property sent under its SerializedName
 * key.
 */
package com.syvonex.tagging.api.request

import com.google.gson.annotations.SerializedName

/**
 * JvmOverloads adds a constructor without metadata, which then defaults to null. The two offsets
 * are the only non-null fields, so every caller must supply them. The timestamp here is a Double,
 * whereas CreateSectionData uses a Long.
 */
data class CreateTagData @JvmOverloads constructor(@SerializedName("targetId")
                         private val eventId: String?,
                         @SerializedName("streamName")
                         private val videoMode: String?,
                         @SerializedName("videoType")
                         private val streamType: String?,
                         @SerializedName("timeTS")
                         private val unixTimestamp: Double?,
                         @SerializedName("timePTS")
                         private val time: Long?,
                         @SerializedName("type")
                         private val type: String?,
                         @SerializedName("leftOffset")
                         private val leftTimeOffset: Long,
                         @SerializedName("rightOffset")
                         private val rightTimeOffset: Long,
                         @SerializedName("mode")
                         private val syncMode: String?,

                         @SerializedName("metadata")
                         private val metadata: CreateTagMetadata? = null,)
