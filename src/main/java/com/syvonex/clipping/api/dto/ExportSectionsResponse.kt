/*
 * Gson model of the exportSections reply. data wraps a page holding a total count and a list of
 * ClipSummary items, each of which is null when its key is missing.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExportSectionsResponse {

    @Expose
    @SerializedName("data")
    var data: ExportSectionsPage? = null
        private set


    class ExportSectionsPage {

        @Expose
        @SerializedName("total")
        var total: Int? = null
            private set

        @Expose
        @SerializedName("result")
        var result: List<ClipSummary>? = null
            private set
    }

}
