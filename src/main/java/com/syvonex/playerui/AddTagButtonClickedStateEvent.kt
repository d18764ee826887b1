/*
 * Reports the same event name as the plain add-tag click, but also sends the tag state, so both
 * clicks are grouped under one name.
 */
package com.syvonex.playerui

internal class AddTagButtonClickedStateEvent (
    context: InfoContainer,
    streamType: String,
    tagTime: Long,
    private val tagState: String
) : TagEvent(context, streamType, tagTime) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        // Calling super first puts the entity, sport, video, stream and tag time properties in
        // before TagState.
        super.enrich(builder)
        addString(builder, "TagState", tagState)

        return builder
    }

    override val eventName: String
        get() = "AddTagButton_Clicked_UI"
}
