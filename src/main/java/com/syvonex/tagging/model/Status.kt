/*
 * Converts sync status strings to enum constants and back: toString returns each constant's
 * lowercase value, and fromString matches that value ignoring case.
 */
package com.syvonex.tagging.model

import android.util.Log

/**
 * Indicates a sync status.
 */
enum class Status(val value: String) {
    SYNC("sync"),
    NOT_SYNC("not_sync"),
    THRESHOLD_REACHED("threshold_reached"),
    UNKNOWN("unknown");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromString(value: String?): Status {
            if (value != null) {
                for (enum in values()) {
                    if (value.equals(enum.value, ignoreCase = true)) {
                        return enum
                    }
                }
            }
            // Null or unmatched input logs a warning and falls back to UNKNOWN rather than
            // throwing.
            Log.w("Status", " Undefined Status; Status = $value")
            return UNKNOWN
        }
    }
}
