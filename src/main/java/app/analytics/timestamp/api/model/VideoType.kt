/*
 * Maps video types to the lowercase strings the API uses, and toString returns that string so
 * request bodies send it directly.
 */
package app.analytics.timestamp.api.model

import android.util.Log

internal enum class VideoType(private val apiValue: String) {
    LIVE("live"),
    VOD("vod");

    override fun toString(): String = apiValue

    companion object {
        private const val TAG = "VideoType"

        /**
         * Matching ignores case, so "LIVE" or "Vod" parse. Null or unknown input logs an error and
         * returns null.
         */
        fun parseVideoType(videoType: String?): VideoType? {

            videoType?.also { name ->
                values().forEach {
                    if (name.equals(it.toString(), ignoreCase = true)) {
                        return it
                    }
                }
            }

            Log.e(TAG, " Undefined VideoType; videoType = $videoType")

            return null
        }
    }
}
