/*
 * Stateless helpers that classify URIs, check arguments for null, read screen orientation, and
 * detect when live playback lags behind its end.
 */
package com.syvonex.playerui

import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.webkit.URLUtil
import com.syvonex.player.sdk.SyvonexProcessor
import kotlin.math.abs

internal object MediaUtils {


    //See URLUtil.isValidUrl

    fun isLocalUri(uri: Uri?): Boolean = uri != null
            && uri.toString().isNotEmpty()
            && !URLUtil.isNetworkUrl(uri.toString())

    /**
     * True only for a non-null URI whose string URLUtil treats as an http or https URL.
     */
    fun isNetworkUri(uri: Uri?): Boolean = uri != null && URLUtil.isNetworkUrl(uri.toString())


    fun checkNotNull(obj: Any?) {
        if (obj == null) {
            throw IllegalArgumentException("Object cannot be null")
        }
    }

    fun checkNotNullWithMessage(obj: Any?, message: String?) {
        if (obj == null) {
            throw IllegalArgumentException("Object $message" + "cannot be null")
        }
    }

    fun isPortrait(resources: Resources): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT


    /**
     * Only live events are checked, and a null processor, duration or offset gives false. Example:
     * duration 60000 and offset 55000 leave a gap of 5000, which is above 4000, so the result is
     * true; offset 57000 leaves 3000, so the result is false.
     */
    fun isPlaybackOutOfSync(
        videoInfo: InfoContainer,
        syvonexProcessor: SyvonexProcessor?
    ): Boolean {
        if (PlaybackUtils.isLive(videoInfo)) {
            val totalDuration = syvonexProcessor?.duration
            val currentPosition = syvonexProcessor?.currentOffset?.toLong()
            if (totalDuration != null && currentPosition != null && abs(
                    totalDuration - currentPosition
                )
                > 4000L
            ) {
                return true
            }
        }
        return false
    }

}
