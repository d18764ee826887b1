package com.syvonex.clipping.model

/**
 * @property CREATED_AT_ASCENDING Oldest event first (ascending)
 * @property CREATED_AT_DESCENDING Newest event first (descending)
 */
enum class ClippingSort(val value: String) {
    /**
     * The "-" prefix marks descending order; toString returns this value.
     */
    CREATED_AT_ASCENDING("createdAt"),
    CREATED_AT_DESCENDING("-createdAt");

    override fun toString(): String {
        return value
    }
}
