/*
 * Tracks the stream URI of the HD, panoramic and highlight play modes from the latest
 * InfoContainer and decides which modes are playable. The constructor and handleEvent both rebuild
 * uris and available, while overrides from setEnabled are kept across events. A mode is available
 * only when it has a URI and that URI is a network URI or the mode was enabled through setEnabled.
 */
package com.syvonex.playerui

import android.net.Uri
import com.syvonex.player.sdk.PlayMode

internal class PlayModeSourceSet
constructor(
    private var infoContainer: InfoContainer
) : PlayModeController {

    private companion object {
        const val TEST_HD_URL = "https://hd-demo.example/stats/demo/cloud_hls/0_hd_hls.m3u8"
        const val TEST_PAN_URL = "http://pano-demo.example/demo-stream/index.m3u8"
        const val USE_DEMO_TEST_URLS = false
    }

    private val uris: MutableMap<PlayMode, Uri?> = HashMap()

    private val available: MutableMap<PlayMode, Boolean> = HashMap()

    // Only setEnabled writes here, and only for the three supported modes; other modes are
    // ignored.
    private val overrides: MutableMap<PlayMode, Boolean> = HashMap()

    private var callback: PlayModeCallback? = null

    init {
        MediaUtils.checkNotNullWithMessage(infoContainer, "Event can not be null")
        updateAvailability(infoContainer)
    }

    override fun getUri(mode: PlayMode?): Uri? {
        return uris[mode]
    }

    override fun isAvailable(mode: PlayMode?): Boolean {
        // Example: HD has a URI that isNetworkUri rejects, so this returns false until
        // setEnabled(HD, true). A null mode finds no entries and returns false.
        if (available[mode] == true && (MediaUtils.isNetworkUri(uris[mode]) || overrides[mode] == true)) {
            return true
        }
        return false
    }

    fun handleEvent(infoContainer: InfoContainer) {
        this.infoContainer = infoContainer
        updateAvailability(infoContainer)
    }

    override fun setEnabled(mode: PlayMode?, isEnabled: Boolean) {
        when (mode) {
            PlayMode.PANORAMIC, PlayMode.HD, PlayMode.HIGHLIGHT -> {
                overrides[mode] = isEnabled
            }

            else -> {
                // noops
            }
        }
    }

    override fun setCallback(callback: PlayModeCallback) {
        this.callback = callback
    }

    private fun updateAvailability(infoContainer: InfoContainer) {
        available.clear()
        populateUris(infoContainer)
        available[PlayMode.HD] = uris[PlayMode.HD] !== null
        available[PlayMode.PANORAMIC] = uris[PlayMode.PANORAMIC] !== null
        available[PlayMode.HIGHLIGHT] = uris[PlayMode.HIGHLIGHT] !== null
    }

    // All three keys are overwritten every time, so a mode missing from the new event loses its
    // old URI.
    private fun populateUris(infoContainer: InfoContainer) {
        uris[PlayMode.HIGHLIGHT] = infoContainer.highlightEvent
        uris[PlayMode.HD] = if (USE_DEMO_TEST_URLS) Uri.parse(TEST_HD_URL) else infoContainer.hdEvent
        uris[PlayMode.PANORAMIC] = if (USE_DEMO_TEST_URLS) Uri.parse(TEST_PAN_URL) else infoContainer.panoEvent
    }

}
