/*
 * Reports an add-tag button click as a tag event, adding nothing beyond what TagEvent already
 * sends.
 */
package com.syvonex.playerui

internal class AddTagButtonClickedEvent(
    context: InfoContainer,
    streamType: String,
    tagTime: Long
) : TagEvent(context, streamType, tagTime) {
    override val eventName: String
        get() = "AddTagButton_Clicked_UI"
}
