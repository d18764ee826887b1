/*
 * Body for updateClip, carrying only the new name as JSON.
 */
package com.syvonex.clipping.api.dto

import com.google.gson.annotations.SerializedName

class UpdateClipRequest(@field:SerializedName("name") private val name: String)
