/*
 * Maps wire strings to statuses: fromString compares case-insensitively with each value, so
 * "Created" yields CREATED, and null or unknown input is logged and returns null.
 */
package com.syvonex.clipping.model

import android.util.Log

enum class ClippingStatus(val value: String) {
    FAILED("failed"),
    CREATING("creating"),
    CREATED("created");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromString(name: String?): ClippingStatus?{
            values().forEach {
                if (name.equals(it.value, ignoreCase = true)){
                    return it
                }
            }
            Log.e("ClippingStatus", " Undefined ClippingStatus; status = $name")
            return null
        }
    }
}
