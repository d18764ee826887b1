/*
 * Gson model for a response whose "data" object holds a nullable "pts" value.
 */
package app.timestamp.entity

import com.google.gson.annotations.SerializedName

class TimeStampResponse {
    @SerializedName("data")
    var data: TimeStampPayload? = null

    class TimeStampPayload {
        @SerializedName("pts")
        var pts: Long? = null
    }
}
