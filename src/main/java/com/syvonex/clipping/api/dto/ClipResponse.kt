/*
 * Wrapper that maps the JSON data object to a Clip, which is null when the key is absent.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

class ClipResponse {
    @SerializedName("data")
    var clip: Clip? = null
        private set
}
