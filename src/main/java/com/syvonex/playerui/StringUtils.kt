/*
 * Formats playback times and video track labels as display strings.
 */
package com.syvonex.playerui

import android.util.Log
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A singleton helper class for formatting strings.
 *
 */
internal object StringUtils {

    /**
     * Formats the given duration into a string of [hh:]mm:ss.
     *
     * @param totalSeconds
     * The duration to be formatted, in seconds.
     * @return The formatted string.
     */
    fun formatDuration(totalSeconds: Long): String {
        val secondsPerMinute = TimeUnit.MINUTES.toSeconds(1)
        // Example: 3725 seconds gives 62 minutes and 5 seconds.
        val minutes = totalSeconds / secondsPerMinute
        val seconds = totalSeconds - secondsPerMinute * minutes

        val minutesPerHour = TimeUnit.HOURS.toMinutes(1)
        // 62 minutes split into 1 hour and 2 remaining minutes, so 3725 becomes "01:02:05".
        val hours = minutes / minutesPerHour
        val remainderMinutes = minutes - minutesPerHour * hours

        val duration = StringBuilder()
        // Hours are left out when zero, so 65 seconds becomes "01:05"; hours are not capped, so
        // 100 hours prints "100".
        if (hours != 0L) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            duration.append(String.format(Locale.US, "%02d", hours))
        }

        // The buffer is non-empty only when hours were written, so this colon appears only after
        // hours.
        if (duration.isNotEmpty()) {
            duration.append(":")
        }

        duration.append(String.format(Locale.US, "%02d", remainderMinutes))

        duration.append(":")
        duration.append(String.format(Locale.US, "%02d", seconds))
        return duration.toString()
    }

    /**
     *
     * @param videoFormat
     * @return name for VideoFormat
     */

    fun formatTrackName(videoFormat: FormatModel): String = """${videoFormat.height}p"""


    /**
     *
     * @param videoFormat
     * @return name for VideoFormat
     */
    fun resolutionLabel(videoFormat: FormatModel): String? {
        val height = videoFormat.height
        val width = videoFormat.width

        // Only three exact height-and-width pairs get a label. A listed height with a different
        // width gives null without logging, while an unlisted height is logged and also gives
        // null.
        return when (height) {
            400 -> {
                if (width == 1920) {
                    "1080p"
                } else {
                    null
                }
            }
            226 -> {
                if (width == 1080) {
                    "HD"
                } else {
                    null
                }
            }
            800 -> {
                if (3840 == width) {
                    "4K"
                } else {
                    null
                }
            }
            else -> {
                Log.e("StringUtils", " Unknown resolution height = ${videoFormat.height} width = ${videoFormat.width}")
                null
            }
        }
    }
}
