/*
 * Turns player state into the string keys and values attached to analytics properties. Each
 * function is a stateless lookup. Content type picks a key name or clip type, play mode picks a
 * stream type, and a video format gives a quality label. Event status gives a live or VOD label,
 * and a container's live check gives a timeline type. Unmatched or null inputs fall back to a
 * default key, the "Auto" label or null, depending on the function.
 */
package com.syvonex.playerui

import com.google.android.exoplayer2.Format
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.model.EventStatus

object AnalyticsValues {

    /**
     * Only the exact string "Cut Clip" gets ClipName; null or any other content type gets
     * EventName.
     */
    fun nameKeyFor(contentType: String?): String {
        return when (contentType) {
            "Cut Clip" -> "ClipName"
            else -> "EventName"
        }
    }

    fun idKeyFor(contentType: String?): String {
        return when (contentType) {
            "Cut Clip" -> "ContentId"
            else -> "MainBackendId"
        }
    }

    /**
     * Passes no logger, so a null mode returns null without logging.
     */
    fun streamTypeFor(mode: PlayMode?): String? = streamTypeFor(mode, null)

    fun streamTypeFor(mode: PlayMode?, logger: ErrorLogger?): String? {
        return if (mode != null) {
            when (mode) {
                PlayMode.HD -> AnalyticsConstants.StreamTypeValues.HD.toString()
                PlayMode.PANORAMIC -> AnalyticsConstants.StreamTypeValues.PANO.toString()
                PlayMode.HIGHLIGHT -> AnalyticsConstants.StreamTypeValues.HIGHLIGHT.toString()
            }
        } else {
            logger?.logError("MPHelper",
                    "StreamType is null",
                    IllegalStateException("Can't detect StreamType. PlayMode = $mode"))
            null
        }
    }

    /**
     * A 1920 by 1080 format gives "1920x1080"; a null format reports "Auto".
     */
    fun qualityFor(format: Format?): String {
        return if (format != null) {
            format.width.toString() + "x" + format.height
        } else {
            "Auto"
        }
    }

    /**
     * Upcoming and initializing events count as live; null or any status not listed returns null.
     */
    fun liveStateFor(status: EventStatus?): String? {
        return when (status) {
            EventStatus.UPCOMING, EventStatus.LIVE, EventStatus.INITIALIZING -> {
                AnalyticsConstants.LiveStatusValues.LIVE.toString()
            }
            EventStatus.MOVING_TO_VOD, EventStatus.VOD -> {
                AnalyticsConstants.LiveStatusValues.VOD.toString()
            }
            else -> null
        }
    }

    fun clipTypeFor(contentType: String?): String? {
        return when (contentType) {

            "Cut Clip" -> AnalyticsConstants.CutClipValues.CUT_CLIP.value
            else -> null
        }
    }

    fun timelineTypeFor(container: InfoContainer): String {
        return when {
            PlaybackUtils.isLive(container) -> AnalyticsConstants.TimelineTypeValues.TIMELINE_LIVE.value
            else -> AnalyticsConstants.TimelineTypeValues.TIMELINE_VOD.value
        }
    }
}
