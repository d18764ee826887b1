/*
 * Parcelable tag metadata exposing its data as a string-keyed map.
 */
package com.syvonex.tagging.model

import android.os.Parcelable

interface TagMetadata : Parcelable {
    var metadata: Map<String, Any>
}
