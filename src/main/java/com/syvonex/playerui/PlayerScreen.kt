/*
 * Extends IPlayer and start configuration with play mode, clip recording state, menu and control
 * hiding, extra analytics data and timeline reload.
 */
package com.syvonex.playerui

import com.syvonex.core.player.IPlayer
import com.syvonex.player.sdk.PlayMode

interface PlayerScreen : IPlayer, OnStartConfiguration {

    fun getPlayMode(): PlayMode

    val isRecordingClip: Boolean
    fun hideMenu()

    fun hideControls()
    fun setAdditionalMixpanelAnalytics(mixpanelAnalyticsData: Map<String, String?>)

    fun reloadTimelineItems()
}
