/*
 * Analytics event named for tapping delete in the tag menu.
 */
package com.syvonex.playerui

import com.syvonex.tagging.model.Tag

class TagMenuDeleteClickedEvent(container: InfoContainer, streamType: String, tag: Tag)
    : TagAnalyticsEvent(container, streamType, tag) {
    override val eventName: String
        get() = "TagMenuDelete_Clicked_UI"

}
