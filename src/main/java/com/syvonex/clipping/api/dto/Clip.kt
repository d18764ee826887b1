/*
 * Gson model of one clip as returned by the clip endpoints. Gson sets the fields by reflection,
 * and other code can only read them. Any key absent from the JSON leaves its field null. ClipUrls
 * holds mp4 and m3u8 media, each with a clip and a thumbnail link. ClipDuration holds the start
 * and end times.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

import java.util.Date

class Clip {
    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("urls")
    var urls: ClipUrls? = null
        private set

    @SerializedName("duration")
    var duration: ClipDuration? = null
        private set

    @SerializedName("targetId")
    var targetId: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("streamName")
    var streamName: String? = null
        private set

    @SerializedName("userId")
    private var userId: String? = null

    @SerializedName("status")
    var status: String? = null
        private set

    @SerializedName("createdAt")
    var createdAt: Date? = null
        private set

    @SerializedName("clipType")
    private var clipType: String? = null


    class ClipUrls {

        @SerializedName("mp4")
        var mp4: ClipMedia? = null
            private set

        @SerializedName("m3u8")
        var m3u8: ClipMedia? = null
            private set

    }

    class ClipDuration {

        /**
         * Unlike TimeRange, these times are not validated, so a missing value or an end before the
         * start passes through as received.
         */
        @SerializedName("startTime")
        var startTime: Long? = null
            private set

        @SerializedName("endTime")
        var endTime: Long? = null
            private set
    }

    class ClipMedia {
        @SerializedName("clip")
        var clip: String? = null
            private set

        @SerializedName("thumbnail")
        var thumbnail: String? = null
            private set
    }

}
