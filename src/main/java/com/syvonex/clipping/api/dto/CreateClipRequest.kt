/*
 * Request body for createClip. Gson writes the private fields under the names given in
 * @field:SerializedName. startTime and endTime are sent as given, with no range checks.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

class CreateClipRequest(
    @field:SerializedName("name") private val name: String,
    @field:SerializedName("targetId") private val targetId: String,
    @field:SerializedName("startTime") private val startTime: Long,
    @field:SerializedName("endTime") private val endTime: Long,
    @field:SerializedName("streamName") private val streamName: String,
    @field:SerializedName("url") private val url: String)
