package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName

/**
 * Same wrapper shape as SectionResponse, holding one TagEntity under "data".
 */
class TagResponse {
    @SerializedName("data")
    var data: TagEntity? = null

}
