/*
 * Destination for exportSections, serialized as a JSON object with type and data strings.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

class StreamDestination(
    @field:SerializedName("type") private val type: String,
    @field:SerializedName("data") private val data: String)
