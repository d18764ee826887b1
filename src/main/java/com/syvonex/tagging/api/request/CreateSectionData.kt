package com.syvonex.tagging.api.request

import com.google.gson.annotations.SerializedName

data class CreateSectionData(  @SerializedName("title")
                               private val title: String?,
                               @SerializedName("targetId")
                               private val targetId: String?,
                               @SerializedName("streamName")
                               private val streamName: String?,
                               @SerializedName("videoType")
                               private val videoType: String?,
                               @SerializedName("startTimeTS")
                               private val startTimeTS: Long?,
                               @SerializedName("startTimePTS")
                               private val startTimePTS: Long?,
                               @SerializedName("endTimeTS")
                               private val endTimeTS: Long?,
                               @SerializedName("endTimePTS")
                               private val endTimePTS: Long?,
                               @SerializedName("mode")
                               private val mode: String?,
)
