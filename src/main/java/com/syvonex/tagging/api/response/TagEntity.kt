package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Fields absent from the JSON stay null. Metadata has the same shape as CreateTagMetadata, with a
 * single "number" key.
 */
class TagEntity {
    @SerializedName("targetId")
    var targetId: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("leftOffset")
    var leftOffset: Long? = null

    @SerializedName("rightOffset")
    var rightOffset: Long? = null

    @SerializedName("timePTS")
    var timePTS: Long? = null

    @SerializedName("timeTS")
    var timeTS: Double? = null

    @SerializedName("createdAt")
    var createdAt: Date? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("metadata")
    var metadata: Metadata? = null


    class Metadata {
        @SerializedName("number")
        var number: Int? = null
    }
}
