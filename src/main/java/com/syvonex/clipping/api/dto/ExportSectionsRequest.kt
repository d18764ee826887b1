package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter but sort (null: no sorting) is non-null. limit and offset select a page of
 * sections.
 */
class ExportSectionsRequest(
    @field:SerializedName("videoType") private val videoType: String,
    @field:SerializedName("streamName") private val streamName: String,
    @field:SerializedName("targetId") private val targetId: String,
    @field:SerializedName("destination") private val destination: StreamDestination,
    @field:SerializedName("url") private val url: String,
    @field:SerializedName("limit") private val limit: Int,
    @field:SerializedName("offset") private val offset: Int,
    @field:SerializedName("sort") private val sort: String?)
