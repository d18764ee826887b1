package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName

/**
 * Same wrapper shape as SectionResponse, holding one Tag2 under "data".
 */
class TagResponse {
    @SerializedName("data")
    var data: Tag2? = null

}
