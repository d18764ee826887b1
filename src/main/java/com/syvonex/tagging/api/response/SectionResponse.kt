/*
 * Wraps a single section under "data", which stays null if that key is missing.
 */
package com.syvonex.tagging.api.response

import com.google.gson.annotations.SerializedName

class SectionResponse {
    @SerializedName("data")
    var data: SectionEntity? = null

}
