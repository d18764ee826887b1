package com.syvonex.tagging.api.request

import com.google.gson.annotations.SerializedName

data class CreateTagData @JvmOverloads constructor(@SerializedName("targetId")
                         private val targetId: String?,
                         @SerializedName("streamName")
                         private val streamName: String?,
                         @SerializedName("videoType")
                         private val videoType: String?,
                         @SerializedName("timeTS")
                         private val timeTS: Double?,
                         @SerializedName("timePTS")
                         private val timePTS: Long?,
                         @SerializedName("type")
                         private val type: String?,
                         @SerializedName("leftOffset")
                         private val leftOffset: Long,
                         @SerializedName("rightOffset")
                         private val rightOffset: Long,
                         @SerializedName("mode")
                         private val mode: String?,

                         @SerializedName("metadata")
                         private val metadata: TagMetadata2? = null,)
