/*
 * Two stream kinds whose toString gives "live" and "vod".
 */
package com.syvonex.tagging.api.request

enum class StreamType(private val value: String) {
    LIVE("live"),
    VOD("vod");

    override fun toString(): String {
        return value
    }

    companion object
}
