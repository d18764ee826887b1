/*
 * Converts clip API responses into EventClip models and paged ClipsResult objects. toClipsResult
 * passes each Clip in a page through toEventClip, which copies fields, parses video mode and
 * status from strings, and picks playback media through applyMedia.
 */
package com.syvonex.clipping

import com.syvonex.clipping.api.dto.Clip
import com.syvonex.clipping.api.dto.ClipResponse
import com.syvonex.clipping.api.dto.ListClipsResponse
import com.syvonex.clipping.model.ClippingStatus
import com.syvonex.clipping.model.ClipsResult
import com.syvonex.clipping.model.EventClip
import com.syvonex.core.model.VideoMode

object EventClipMapper {
    /**
     * The non-null assertion throws a NullPointerException when the response carries no clip.
     */
    fun toEventClip(clip: ClipResponse): EventClip = toEventClip(clip.clip!!)

    fun toEventClip(clip: Clip): EventClip {
        val entity = EventClip()
        entity.id = clip.id
        entity.eventId = clip.targetId
        entity.videoMode = VideoMode.fromString(clip.streamName)
        entity.name = clip.name
        entity.createdAt = clip.createdAt
        entity.fromTime = clip.duration?.startTime
        entity.toTime = clip.duration?.endTime
        entity.applyMedia(clip.urls)
        // The download URL is always the mp4 clip, even when applyMedia chose the m3u8 one for
        // playback.
        entity.downloadableVideoUrl = clip.urls?.mp4?.clip
        entity.status = ClippingStatus.fromString(clip.status)
        return entity
    }

    fun toClipsResult(entities: ListClipsResponse.ClipPage): ClipsResult {
        val result = ClipsResult()
        entities.result?.let { data ->
            if (data.isNotEmpty()) {
                val clips = ArrayList<EventClip>(data.size)
                for (i in data.indices) {
                    clips.add(toEventClip(data[i]))
                }
                result.clipsList = clips
            }
        }
        result.totalSize = entities.total
        return result
    }

    // Prefers the non-empty m3u8 media, falls back to the non-empty mp4 one
    private fun EventClip.applyMedia(url: Clip.ClipUrls?) {
        // For example, a null or empty m3u8 clip with an mp4 clip present gives the mp4 clip, and
        // if both are missing or empty videoUrl is null; the thumbnail is picked separately, so it
        // can come from a different format than the video.
        videoUrl = url?.m3u8?.clip.takeIf { !it.isNullOrEmpty() } ?: url?.mp4?.clip.takeIf { !it.isNullOrEmpty() }
        thumbnail = url?.m3u8?.thumbnail.takeIf { !it.isNullOrEmpty() } ?: url?.mp4?.thumbnail.takeIf { !it.isNullOrEmpty() }
    }
}
