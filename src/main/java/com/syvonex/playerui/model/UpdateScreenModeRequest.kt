/*
 * The two screen-mode changes a caller can request: go fullscreen or minimise.
 */
package com.syvonex.playerui.model

enum class UpdateScreenModeRequest {
    MAKE_FULLSCREEN, MINIMISE
}
