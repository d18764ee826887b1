package com.syvonex.playerui

/**
 * Stage of the player controls: the media is ready, or the controls are fading in or out or done
 * fading. PlayerState keeps it, and parcels it by ordinal.
 */
enum class ProcessState {
    MEDIA_READY, SHOWING, SHOWN, HIDING, HIDDEN
}
