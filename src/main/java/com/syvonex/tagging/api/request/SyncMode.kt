/*
 * Two modes whose toString gives "sync" and "not_sync".
 */
package com.syvonex.tagging.api.request

enum class SyncMode(private val value: String) {
    SYNC("sync"),
    NOT_SYNC("not_sync");

    override fun toString(): String {
        return value
    }

    companion object
}
