/*
 * Base for analytics events about a timeline tag, adding sport, video type, stream type and tag
 * details after the parent's properties.
 */
package com.syvonex.playerui

import com.syvonex.tagging.model.Status
import com.syvonex.tagging.model.Tag
import java.util.concurrent.TimeUnit

abstract class TagAnalyticsEvent(infoContainer: InfoContainer, private val streamType: String, private val tag: Tag)
    : PlayerEvent(infoContainer) {

    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        super.enrich(builder)

        builder.addString("SportType", context.sportType.value)
        builder.addString("VideoType", AnalyticsValues.liveStateFor(context.status))
        builder.addString("StreamType", streamType)
        builder.addString("TagType", tag.type.value)
        // Tag time in milliseconds is truncated to whole seconds, so 90500 becomes 90; a null time
        // stays null.
        builder.addNumber("TagTime", tag.time?.let { TimeUnit.MILLISECONDS.toSeconds(it) })

        builder.putBoolean("IsSynced", tag.status == Status.SYNC)
        builder.addNumber("Timestamp", tag.unixTimestamp)

        return builder
    }
}
