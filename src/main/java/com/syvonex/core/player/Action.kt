/*
 * Lists the playback events that an IActionObserver can be registered for.
 */
package com.syvonex.core.player

enum class Action {
    PLAYBACK_STARTED,
    PLAYBACK_ENDED
}
