package com.syvonex.playerui

import android.net.Uri
import android.os.Bundle
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.model.SportType
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.model.EventItem
import com.syvonex.playerui.model.PlayerUIAnalyticsDataSource
import com.syvonex.playerui.model.SupportInformation
import com.syvonex.playerui.model.UiConfiguration

object PlayerUIFactory {
    const val TAG = "PlayerUIFactory"

    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    fun createPlayer(
            item: EventItem,
            analyticsDataSource: PlayerUIAnalyticsDataSource? = null,
            uiConfig: UiConfiguration = UiConfiguration(),
            support: SupportInformation = SupportInformation()
    ): PlayerFragment {

        // Equal start and end dates pass; only a start after the end is rejected.
        if (item.startDate.time > item.endDate.time) {
            throw IllegalArgumentException("StartDate more than endDate")
        }

        // At least one of the highlight, HD or panoramic URIs must be non-empty, or this throws.
        checkStreamAvailable(item.highlightEvent?.toString(), item.hdEvent?.toString(), item.panoEvent?.toString())

        // The event id fills both id and contentId, so it must be present before the container is
        // built.
        if (item.eventId.isNullOrEmpty()) {
            throw IllegalArgumentException("Event id is null, can't create section and clipping")
        }

        // Everything the fragment needs travels in its arguments under the "infoContainer" key.
        val player = PlayerFragmentImpl()
        player.arguments = Bundle().apply {
            putParcelable("infoContainer", InfoContainer(status = item.status,
                    entityId = item.eventId,
                    sportType = item.sport,
                    startDate = item.startDate,
                    endDate = item.endDate,
                    hdEvent = item.hdEvent,
                    panoEvent = item.panoEvent,
                    highlightEvent = item.highlightEvent,
                    title = item.title,
                    eventId = item.eventId,
                    entity = "Event",
                    analyticsDataSource = analyticsDataSource,
                    ui = uiConfig,
                    support = support
            ))
        }

        return player
    }

    /**
     * This overload does not check the event id, so a clip with a null eventId still builds.
     */
    @JvmOverloads
    @Throws(IllegalArgumentException::class)
    fun createPlayer(item: EventClip,
                     analyticsDataSource: PlayerUIAnalyticsDataSource? = null,
                     support: SupportInformation = SupportInformation()): PlayerFragment {

        // The clip's single video URL is the only stream, and it is played as the HD stream.
        checkStreamAvailable(item.videoUrl)

        val player = PlayerFragmentImpl()

        player.arguments = Bundle(). apply {
            putParcelable("infoContainer", InfoContainer(entityId = item.id,
                sportType = SportType.UNSUPPORTED,
                hdEvent = Uri.parse(item.videoUrl),
                title = item.name,
                eventId = item.eventId,
                entity = "Cut Clip",
                analyticsDataSource = analyticsDataSource,
                ui = UiConfiguration(isDvrEnabled = true, defaultMode = PlayMode.HD),
                support = support
            ))
        }

        return player
    }

    /**
     * Returns true on the first non-null, non-empty URL and throws when none qualifies, including
     * when called with no arguments.
     */
    @Throws(IllegalArgumentException::class)
    private fun checkStreamAvailable(vararg urls: String?): Boolean {
        urls.forEach { url ->
            if (url != null && url.isNotEmpty()) {
                return true
            }
        }
        throw IllegalArgumentException("No stream to play")
    }


}
