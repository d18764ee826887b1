package com.syvonex.playerui

/**
 * The one callback a PlayModeController holds, set through PlayModeController.setCallback.
 */
interface PlayModeCallback
