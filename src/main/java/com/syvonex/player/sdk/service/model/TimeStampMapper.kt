/*
 * Maps a timestamp response to a TimeStamp; a null data or pts throws NullPointerException.
 */
package com.syvonex.player.sdk.service.model

import app.timestamp.entity.TimeStampResponse

object TimeStampMapper {
    fun fromEntity(timeStampEntity: TimeStampResponse) = TimeStamp(
        playerTimeStamp = timeStampEntity.data!!.pts!!
    )
}
