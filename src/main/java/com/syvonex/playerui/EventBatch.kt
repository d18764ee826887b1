/*
 * Groups queued Mixpanel events with shared JSON properties and a flushed flag.
 */
package com.syvonex.playerui

import org.json.JSONObject

internal class EventBatch private constructor(
    var properties: JSONObject,
    val events: ArrayList<MixpanelEvent>
) {

    var flushed = false

    constructor() : this(JSONObject(), arrayListOf())
}
