/*
 * Analytics event named for selecting a tag on the timeline.
 */
package com.syvonex.playerui

import com.syvonex.tagging.model.Tag

class TagSelectedEvent(container: InfoContainer, streamType: String, tag: Tag)
    : TagAnalyticsEvent(container, streamType, tag) {
    override val eventName: String
        get() = "TagOnTimeline_Selected_UI"
}
