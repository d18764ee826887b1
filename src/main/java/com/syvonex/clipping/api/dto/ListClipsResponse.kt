/*
 * Gson model of the listClips reply. data wraps a page of Clip results and a total, each null if
 * absent.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

class ListClipsResponse {
    @SerializedName("data")
    var data: ClipPage? = null
        private set

    class ClipPage {
        @SerializedName("result")
        var result: List<Clip>? = null
            private set

        @SerializedName("total")
        var total: Int? = null
            private set
    }

}
