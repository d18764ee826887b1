/*
 * Reports that an item was picked in the add-tag flow. It sends the tag's type and state on top of
 * TagEvent's properties, and here the stream type and tag time may be null.
 */
package com.syvonex.playerui

internal class AddTagItemSelectedEvent(
    context: InfoContainer,
    streamType: String?,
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

    override val eventName: String get() = "AddTagItem_Selected_UI"
}
