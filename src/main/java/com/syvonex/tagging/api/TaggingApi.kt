/*
 * Declares a Retrofit interface for a tagging service, with the same get, create, update, delete
 * and list operations for tags and for sections. Each method returns a Call that has not run yet,
 * so the caller chooses execute or enqueue, and Retrofit builds the request from the annotations
 * plus its configured base URL. Create and update send a request object as the body. Get and list
 * select by query parameters. Every reply is a wrapper object whose payload sits under "data".
 */
package com.syvonex.tagging.api

import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.api.response.SectionListResponse
import com.syvonex.tagging.api.response.SectionResponse
import com.syvonex.tagging.api.response.TagListResponse
import com.syvonex.tagging.api.response.TagResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TaggingApi {

    /**
     * The id fills the path and the other two arguments become query parameters, so ("abc",
     * "live", "main") requests v1/tags/abc?videoType=live&streamName=main.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/tags/{tagId}")
    fun getTag(@Path("tagId") tagId: String,
               @Query("videoType") videoType: String,
               @Query("streamName") streamName: String): Call<TagResponse>

    @Headers("Content-Type: application/json")
    @POST("v1/tags")
    fun createTag(@Body data: CreateTagData): Call<TagResponse>

    /**
     * Uses the same body type as createTag and carries the target tag's id in the path.
     */
    @Headers("Content-Type: application/json")
    @PATCH("v1/tags/{tagId}")
    fun updateTag(@Path("tagId") tagId: String, @Body data: CreateTagData): Call<TagResponse>

    @DELETE("v1/tags/{tagId}")
    @Headers("Content-Type: application/json")
    fun deleteTag(@Path("tagId") tagId: String): Call<TagResponse>

    /**
     * Limit and offset page through the tags, so limit 20 with offset 40 asks for the third page
     * of twenty; the total in the reply shows when offset has passed the end.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/tags")
    fun listTags(@Query("targetId") targetId: String,
                 @Query("videoType") videoType: String,
                 @Query("streamName") streamName: String,
                 @Query("limit") limit: Int,
                 @Query("offset") offset: Int): Call<TagListResponse>



    @Headers("Content-Type: application/json")
    @GET("v1/sections/{sectionId}")
    fun getSection(@Path("sectionId") sectionId: String,
                   @Query("videoType") videoType: String,
                   @Query("streamName") streamName: String): Call<SectionResponse>

    @Headers("Content-Type: application/json")
    @POST("v1/sections")
    fun createSection(@Body data: CreateSectionData): Call<SectionResponse>

    @Headers("Content-Type: application/json")
    @PATCH("v1/sections/{sectionId}")
    fun updateSection(@Path("sectionId") sectionId: String, @Body data: CreateSectionData): Call<SectionResponse>

    @DELETE("v1/sections/{sectionId}")
    @Headers("Content-Type: application/json")
    fun deleteSection(@Path("sectionId") sectionId: String): Call<SectionResponse>

    /**
     * Pages the same way as listTags and returns sections instead of tags.
     */
    @Headers("Content-Type: application/json")
    @GET("v1/sections")
    fun listSections(@Query("targetId") targetId: String,
                 @Query("videoType") videoType: String,
                 @Query("streamName") streamName: String,
                 @Query("limit") limit: Int,
                 @Query("offset") offset: Int): Call<SectionListResponse>
}
