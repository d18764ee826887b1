/*
 * Optional tag metadata, sent under "metadata", with one nullable number.
 */
package com.syvonex.tagging.api.request

import com.google.gson.annotations.SerializedName

class CreateTagMetadata {
    @SerializedName("number")
    var number: Int? = null
}
