/*
 * Enumerates four exit reasons: error, finished, closed and hidden.
 */
package com.syvonex.playerui

enum class PlayerExitReason {
    ERROR,
    FINISHED,
    CLOSED,
    HIDDEN
}
