/*
 * Lists event states with lowercase text labels; toString returns the label, and fromString maps
 * text back without regard to case.
 */
package com.syvonex.playerui.model

import android.util.Log

enum class EventStatus(val value: String) {
    UPCOMING("upcoming"),
    LIVE("live"),
    MOVING_TO_VOD("moving-to-vod"),
    VOD("vod"),
    INITIALIZING("initializing"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Null or unknown text is logged and returns UNDEFINED instead of throwing.
         */
        fun fromString(value: String?): EventStatus {
            for (status in values())
                if (value != null && value.equals(status.value, true))
                    return status
            Log.e("EventStatus", " Undefined EventLabel; eventLabel = $value")
            return UNDEFINED
        }
    }
}
