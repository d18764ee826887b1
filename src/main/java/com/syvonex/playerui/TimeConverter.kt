/*
 * Converts a player time through TimeStampService and passes the result to the listener. When
 * conversion fails or returns no stamp, the unconverted time is passed instead. pendingConversion
 * marks whether a request is outstanding.
 */
package com.syvonex.playerui

import com.syvonex.core.interactor.Cancellable
import com.syvonex.player.sdk.PlayMode
import com.syvonex.player.sdk.service.TimeStampService
import com.syvonex.player.sdk.service.TimeStampUtils
import com.syvonex.player.sdk.service.api.data.EventData

class TimeConverter(var listener: TimeConversionListener?,
                    private val timeStampService: TimeStampService)
    : Disposable {

    private var pendingConversion: Cancellable? = null

    /**
     * Drops only the listener; a conversion already in flight still completes but reports to
     * nobody.
     */
    override fun dispose() {
        listener = null
    }

    fun convertTime(time: Long, mode: PlayMode, data: EventData) {
        pendingConversion = timeStampService.convertTime(time, TimeStampUtils.convertPlayMode(mode), data) {
            it.either({ stamp ->
                pendingConversion = null
                // A null stamp also falls back, e.g. time 42000 is reported as 42000.
                listener?.onTimeConverted(mode, stamp?.playerTimeStamp ?: time)
            }, { _ ->
                pendingConversion = null
                listener?.onTimeConverted(mode, time)
            })
        }
    }

    val isConverting: Boolean
        get() = pendingConversion != null
}
