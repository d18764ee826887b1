/*
 * Reports a failed tag creation, adding the tag type and state to TagEvent's properties. The tag
 * time may be null.
 */
package com.syvonex.playerui

internal class TagCreationFailedEvent(
    context: InfoContainer,
    streamType: String,
    tagTime: Long?,
    private val tagType: String,
    private val tagState: String
) : TagEvent(context, streamType, tagTime) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)
        addString(builder, "TagType", tagType)
        addString(builder, "TagState", tagState)
        return builder
    }

    override val eventName: String
        get() = "TagCreation_Failure_SE"
}
