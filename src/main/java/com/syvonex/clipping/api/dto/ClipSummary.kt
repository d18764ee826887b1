/*
 * Gson model of one exported section in an ExportSectionsResponse page. Every field is nullable
 * and is set only by deserialization.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClipSummary {

    @Expose
    @SerializedName("title")
    var title: String? = null
        private set

    @Expose
    @SerializedName("targetId")
    var targetId: String? = null
        private set

    /**
     * Each boundary comes in two forms, a Double TS and a Long PTS, read from separate keys.
     * createdAt stays a raw string here, unlike Clip's Date.
     */
    @Expose
    @SerializedName("startTimeTS")
    public var startTimeTS: Double? = null
        private set

    @Expose
    @SerializedName("startTimePTS")
    public var startTimePTS: Long? = null
        private set

    @Expose
    @SerializedName("endTimeTS")
    var endTimeTS: Double? = null
        private set

    @Expose
    @SerializedName("endTimePTS")
    var endTimePTS: Long? = null
        private set

    @Expose
    @SerializedName("id")
    var id: String? = null
        private set

    @Expose
    @SerializedName("createdAt")
    var createdAt: String? = null
        private set

}
