/*
 * Base of the player events here. Its enrich writes the title and id under keys chosen for the
 * entity, and each subclass calls super before adding its own properties.
 */
package com.syvonex.playerui

abstract class PlayerEvent(protected val context: InfoContainer): MixpanelEvent() {
    override fun enrich(builder: MixpanelPropertyBuilder): MixpanelPropertyBuilder {
        addString(builder, AnalyticsValues.nameKeyFor(context.entity), context.title)
        addString(builder, AnalyticsValues.idKeyFor(context.entity), context.entityId)
        return builder
    }
}
