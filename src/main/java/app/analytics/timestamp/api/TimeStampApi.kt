/*
 * Retrofit interface for two JSON POST endpoints that convert timestamps. One converts a
 * TimeStampData to a pts, and the other maps a pts from one stream to another. Both return calls
 * whose response body may be null.
 */
package app.analytics.timestamp.api

import app.timestamp.entity.TimeStampResponse
import app.analytics.timestamp.api.model.PtsToTargetStreamPtsData
import com.syvonex.player.sdk.service.api.data.TimeStampData

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TimeStampApi {
    @POST("/v2/events/tsToPts")
    @Headers("Content-Type: application/json")
    fun postTsToPts(@Body data: TimeStampData): Call<TimeStampResponse?>

    @POST("/v2/events/ptsToTargetStreamPts")
    @Headers("Content-Type: application/json")
    fun postPtsToTargetStreamPts(@Body data: PtsToTargetStreamPtsData): Call<TimeStampResponse?>
}
