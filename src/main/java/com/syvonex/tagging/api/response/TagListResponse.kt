/*
 * Has the same page shape as SectionListResponse, but result holds TagEntity items. The data,
 * result and total fields may each be null.
 */
package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

class TagListResponse {
    @SerializedName("data")
    var data: TagPage? = null

    class TagPage {
        @SerializedName("result")
        var result: LinkedList<TagEntity>? = null

        @SerializedName("total")
        var total: Int? = null
    }
}
