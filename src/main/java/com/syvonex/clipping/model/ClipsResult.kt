package com.syvonex.clipping.model

/**
 * Result of getting list of all clips
 */
class ClipsResult {
    /**
     * Both fields stay null until assigned; readers must handle null.
     */
    var clipsList: List<EventClip>? = null
    var totalSize: Int? = null
}
