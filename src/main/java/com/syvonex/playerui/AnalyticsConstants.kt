package com.syvonex.playerui

/**
 * Property values sent with the Mixpanel events; AnalyticsValues picks them.
 */
object AnalyticsConstants {
    enum class StreamTypeValues { HD, PANO, HIGHLIGHT }

    enum class LiveStatusValues { LIVE, VOD }

    enum class CutClipValues(val value: String) { CUT_CLIP("CutClip") }

    enum class TimelineTypeValues(val value: String) { TIMELINE_LIVE("Live"), TIMELINE_VOD("VOD") }
}
