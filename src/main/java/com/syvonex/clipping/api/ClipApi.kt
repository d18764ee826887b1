/*
 * Declares the Retrofit endpoints for exporting stream sections and for creating, converting,
 * renaming, listing, fetching and deleting clips. Each method returns an unexecuted Call that the
 * caller must execute or enqueue. Request bodies and responses are the Gson-annotated classes from
 * the dto package. Paths are relative, so they resolve against the Retrofit base URL.
 */
package com.syvonex.clipping.api

import com.syvonex.clipping.api.dto.ClipResponse
import com.syvonex.clipping.api.dto.CreateClipRequest
import com.syvonex.clipping.api.dto.ExportSectionsRequest
import com.syvonex.clipping.api.dto.ExportSectionsResponse
import com.syvonex.clipping.api.dto.ListClipsResponse
import com.syvonex.clipping.api.dto.UpdateClipRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ClipApi {

    @Headers("Content-Type: application/json")
    @POST("v1/sections/export")
    fun exportSections(
        @Body request: ExportSectionsRequest
    ): Call<ExportSectionsResponse>

    @Headers("Content-Type: application/json")
    @POST("v1/clips/clip")
    fun createClip(
        @Body request: CreateClipRequest
    ): Call<ClipResponse>

    /**
     * Sends no body and declares Unit, so no response DTO is parsed.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v1/clips/{clipId}/convert")
    fun convertClip(@Path("clipId") clipId: String): Call<Unit>

    @Headers("Content-Type: application/json")
    @PATCH("v1/clips/{clipId}")
    fun updateClip(@Path("clipId") clipId: String, @Body request: UpdateClipRequest): Call<ClipResponse>

    /**
     * Each entry in params becomes its own query parameter, encoded by Retrofit because encoded is
     * false. Each status element is appended as a repeated parameter, so a list of a and b gives
     * status=a&status=b, and an empty list adds none.
     */
    @GET("v1/clips")
    @Headers("Content-Type: application/json")
    fun listClips(@QueryMap(encoded = false) params: MutableMap<String, String>,
                  @Query("status") status: MutableList<String>): Call<ListClipsResponse>

    @GET("v1/clips/{clipId}")
    @Headers("Content-Type: application/json")
    fun getClip(@Path("clipId") clipId: String): Call<ClipResponse>

    @DELETE("v1/clips/{clipId}")
    @Headers("Content-Type: application/json")
    fun deleteClip(@Path("clipId") clipId: String): Call<ClipResponse>

}
