/*
 * AdPlayer maps IMA LOAD and PLAY error types here; others become UNKNOWN.
 */
package com.syvonex.adsplayer

enum class AdPlayerError {
    LOADING_FAILED, PLAYBACK_FAILED, UNKNOWN
}
