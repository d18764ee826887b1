/*
 * Video modes matched case-insensitively on their lowercase value; toString returns that value, so
 * fromString(toString()) round-trips.
 */
package com.syvonex.core.model

import android.util.Log

enum class VideoMode(private val value: String) {
    HD("hd"),
    PANO("pano");

    companion object {
        private const val TAG = "VideoMode"

        /**
         * Unknown or null input is logged and yields null, so callers must handle null.
         */
        fun fromString(value: String?): VideoMode? {
            for (type in values()) {
                if (value?.equals(type.value, ignoreCase = true) == true) {
                    return type
                }
            }
            Log.e(TAG, " Undefined VideoMode; videoMode = $value")
            return null
        }
    }

    override fun toString(): String {
        return value
    }
}
