/*
 * Wraps a page of sections under "data", with the entries in result and a total given by the
 * server. Either may be null.
 */
package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName
import java.util.LinkedList

class SectionListResponse {
    @SerializedName("data")
    var data: SectionPage? = null

    class SectionPage {
        @SerializedName("result")
        var result: LinkedList<SectionEntity>? = null

        @SerializedName("total")
        var total: Int? = null
    }
}
