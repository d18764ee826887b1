package com.syvonex.clipping

import com.syvonex.clipping.api.data.SourceData
import com.syvonex.clipping.api.data.TimeRange
import com.syvonex.clipping.model.ClippingSort
import com.syvonex.clipping.model.ClippingStatus
import com.syvonex.clipping.model.ClipsResult
import com.syvonex.clipping.model.DestinationType
import com.syvonex.clipping.model.EventClip
import com.syvonex.clipping.model.SectionsResult
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.model.Failure

/**
 * Helper class if you want to use service from Java
 * just instantiate like  new ClippingServiceJavaWrapper(service_implementation);
 */
class ClippingServiceJavaWrapper(val service: ClippingService) {

    /**
     * Make new clip for event
     *
     * @param name of clip
     * @param timeRange start and end time for new clip
     * @param sourceData event and media data
     * @param listener to handle result
     */
    fun makeClip(
        name: String,
        timeRange: TimeRange,
        sourceData: SourceData,
        listener: ClippingServiceListener<in EventClip, in Failure>
    ): Cancellable {
        // Adapts the Kotlin callback to the Java listener. Success and failure are forwarded
        // unchanged, and the Cancellable returned is the one the service gives back.
        return service.makeClip(name, timeRange, sourceData) { listener.result(it) }
    }

    /**
     * Update new name to clip
     *
     * @param withId id of clip
     * @param newName of clip
     * @param listener to handle result
     */
    fun updateClip(
        withId: String,
        newName: String,
        listener: ClippingServiceListener<in EventClip, in Failure>
    ): Cancellable {
        return service.updateClip(withId, newName) { listener.result(it) }
    }

    /**
     * Same as the id-based overload, but hands the whole clip to the service instead of its id.
     */
    fun updateClip(
        eventClip: EventClip, newName: String, listener: ClippingServiceListener<in EventClip, in Failure>
    ): Cancellable {
        return service.updateClip(eventClip, newName) { listener.result(it) }
    }

    /**
     * Get clip data
     *
     * @param withId of clip data
     * @param listener to handle result
     */
    fun getClip(
        withId: String,
        listener: ClippingServiceListener<in EventClip, in Failure>
    ): Cancellable {
        return service.getClip(withId) { listener.result(it) }
    }

    /**
     * Get clips set paged
     *
     * @param withStatus to select only with certain status
     * @param limit of response
     * @param offset of response
     * @param sort order of response
     * @param search query
     * @param listener to handle result
     */
    fun getClips(
        withStatus: List<ClippingStatus>,
        limit: Int,
        offset: Int,
        sort: ClippingSort,
        search: String,
        listener: ClippingServiceListener<in ClipsResult, in Failure>
    ): Cancellable {
        // Paging values and the search text are passed through as given, with no range or empty
        // check here.
        return service.getClips(withStatus, limit, offset, sort, search) { listener.result(it) }
    }

    /**
     * The success value is Unit, so the listener only learns whether the request succeeded. No URL
     * is passed back through this call.
     */
    fun requestDownloadableVideoUrl(
        clipId: String,
        listener: ClippingServiceListener<in Unit, in Failure>
    ): Cancellable {
        return service.requestDownloadableVideoUrl(clipId) { listener.result(it) }
    }

    /**
     * Delete clip by id
     *
     * @param withId of clip to delete
     * @param listener to handle result
     */
    fun deleteClip(
        withId: String,
        listener: ClippingServiceListener<in Unit, in Failure>
    ): Cancellable {
        return service.deleteClip(withId) { listener.result(it) }
    }

    /**
     * Export sections to the given destination
     */
    fun exportSections(
        videoType: String,
        streamName: String,
        targetId: String,
        destinationType: DestinationType,
        destinationData: String,
        url: String,
        limit: Int,
        offset: Int,
        sort: ClippingSort,
        listener: ClippingServiceListener<in SectionsResult, in Failure>
    ): Cancellable {
        // Arguments must keep the service's order. Several of them are plain Strings, so swapping
        // two still compiles.
        return service.exportSections(
            videoType,
            streamName,
            targetId,
            destinationType,
            destinationData,
            url,
            limit,
            offset,
            sort
        ) { listener.result(it) }
    }

    /**
     * Destroy service
     */
    fun destroy() {
        // Only forwards to the service. The wrapper holds nothing else to release.
        service.destroy()
    }

}
