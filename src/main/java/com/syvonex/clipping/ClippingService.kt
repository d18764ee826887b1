package com.syvonex.clipping

import android.content.Context
import android.util.Log
import com.syvonex.clipping.api.ClipApi
import com.syvonex.clipping.api.dto.CreateClipRequest
import com.syvonex.clipping.api.dto.UpdateClipRequest
import com.syvonex.clipping.api.data.SourceData
import com.syvonex.clipping.api.data.TimeRange
import com.syvonex.clipping.model.ClippingSort
import com.syvonex.clipping.model.ClippingStatus
import com.syvonex.clipping.model.ClipsResult
import com.syvonex.clipping.model.DestinationType
import com.syvonex.clipping.model.EventClip
import com.syvonex.clipping.model.SectionsResult
import com.syvonex.clipping.request.CreateClipUseCase
import com.syvonex.clipping.request.DeleteClipUseCase
import com.syvonex.clipping.request.GetClipDetailsUseCase
import com.syvonex.clipping.request.GetClipsUseCase
import com.syvonex.clipping.request.GetSectionsUseCase
import com.syvonex.clipping.request.RequestDownloadableVideoUseCase
import com.syvonex.clipping.request.UpdateClipUseCase
import com.syvonex.core.BaseService
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.ConfigurationObject
import com.syvonex.core.interactor.ConfigurationObserver
import com.syvonex.core.interactor.CoroutineDispatcherFactory
import com.syvonex.core.interactor.CoroutineDispatcherFactoryImpl
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure
import com.syvonex.core.networking.HttpService
import com.syvonex.core.networking.SyvonexHttpService

class ClippingService @JvmOverloads constructor(
    context: Context,
    private val httpService: HttpService = SyvonexHttpService(context),
    private val coroutineDispatcher: CoroutineDispatcherFactory = CoroutineDispatcherFactoryImpl()
) : BaseService("ClippingService") {

    companion object {
        const val LIBRARY_VESION = "1.4.0"
        const val GIT_SHA = "clippingSDK/1.4.0"
        const val TAG = "ClippingService"
        const val MAX_LIMIT = 100
    }

    override var messageObjectDestroyed = context.getString(R.string.error_message_clipping_service_destroyed)

    /**
     * Null marks the service as destroyed. Every public call checks it and falls back to
     * objectDestroyed, and isDestroyed reads it directly.
     */
    private var service: ClipApi? = httpService.createService(ClipApi::class.java)

    // Recreates the API service whenever the configuration changes
    private val configurationObserver = object : ConfigurationObserver {

        override fun onConfigurationChanged() {
            // Later calls use the new instance. A use case already started keeps the instance it
            // was given.
            service = httpService.createService(ClipApi::class.java)
        }
    }

    init {
        // This works only because configurationObserver is declared above this block. Kotlin runs
        // initializers in declaration order, so moving the property below would subscribe null.
        ConfigurationObject.subscribe(configurationObserver)
    }

    /**
     * Method that creates clip by given parameters.
     *
     * @param name       - Clip name
     * @param timeRange  - Clip time range
     * @param sourceData - Clip source data
     * @return an [Cancellable] object.
     *
     * @see [TimeRange]
     * @see [SourceData]
     */
    fun makeClip(
        name: String,
        timeRange: TimeRange,
        sourceData: SourceData,
        completion: (Either<EventClip, Failure>) -> Unit
    ): Cancellable {
        // The request is built before the destroyed check, so it is built even when the call then
        // ends in objectDestroyed.
        val request = CreateClipRequest(
            name = name,
            targetId = sourceData.targetId,
            startTime = timeRange.startTime,
            endTime = timeRange.endTime,
            streamName = sourceData.videoMode.toString(),
            url = sourceData.targetUrl
        )
        // The current service is read once here. A configuration change or destroy() after this
        // point does not affect the started use case.
        return service?.let {
            CreateClipUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                createClipData = request
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that patches existing clip by given parameters.
     *
     * @param eventClip    - Clip to be updated
     * @param newName      - Updated clip name
     * @return an [Cancellable] object.
     */
    fun updateClip(
        eventClip: EventClip,
        newName: String,
        completion: (Either<EventClip, Failure>) -> Unit
    ): Cancellable {
        // A clip without an id cannot be patched, so the call is routed to the id-based overload
        // only when an id exists.
        eventClip.id?.let {
            return updateClip(it, newName, completion)
        } ?: return object : Cancellable {
            init {
                completion.invoke(Either.Error(Failure.ArgumentFailure("Can't update clip. EventClip id == null")))
            }

            // The completion has already run by the time the caller receives this object, so
            // cancelling has no effect.
            override fun cancel() {
                Log.i(TAG, "Nothing to cancel. Execution finished")
            }
        }
    }

    /**
     * Method that patches existing clip by given parameters.
     *
     * @param withId       - Updating clip id
     * @param newName      - Updated clip name
     * @return an [Cancellable] object.
     */
    fun updateClip(
        withId: String,
        newName: String,
        completion: (Either<EventClip, Failure>) -> Unit
    ): Cancellable {
        val request = UpdateClipRequest(name = newName)
        return service?.let {
            UpdateClipUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                clipId = withId,
                updateClipData = request
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that returns EventClip details by given parameter.
     *
     * @param withId     - Clip id
     * @return an [Cancellable] object.
     */
    fun getClip(
        withId: String,
        completion: (Either<EventClip, Failure>) -> Unit
    ): Cancellable {
        return service?.let {
            GetClipDetailsUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                clipId = withId
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that returns a paged list of EventClips.
     *
     * @param withStatus - Statuses of the clips to return
     * @param limit      - Limit the size of results
     * @param offset     - Skip the first results. Use it with limit to get the next page of results.
     * @param sort       - Sort clips by
     * @return an [Cancellable] object.
     */
    fun getClips(
        withStatus: List<ClippingStatus>,
        limit: Int,
        offset: Int,
        sort: ClippingSort? = ClippingSort.CREATED_AT_DESCENDING,
        search: String? = null,
        timestamp: Long? = null,
        completion: (Either<ClipsResult, Failure>) -> Unit
    ): Cancellable {
        return service?.let {
            // Statuses are sent as their raw value. An empty list is passed on as an empty list,
            // not dropped.
            val clipStatuses = withStatus.map { clipStatus -> clipStatus.value }
            GetClipsUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                offset = offset,
                limit = limit,
                sort = sort?.value,
                search = search,
                statuses = clipStatuses,
                timestamp = timestamp
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that requests Downloadable Video Url of clip by given clipId.
     *
     * @param clipId   - Clip id
     * @return an [Cancellable] object.
     */
    fun requestDownloadableVideoUrl(
        clipId: String,
        completion: (Either<Unit, Failure>) -> Unit
    ): Cancellable {
        return service?.let {
            RequestDownloadableVideoUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                clipId = clipId
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that deletes EventClip by given clip id.
     *
     * @param withId   - Clip id
     * @return an [Cancellable] object.
     */
    fun deleteClip(withId: String, completion: (Either<Unit, Failure>) -> Unit): Cancellable {
        return service?.let {
            DeleteClipUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                clipId = withId
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Method that exports stream into sections
     *
     * @param videoType - Type of video to export
     * @param streamName - Name of the stream to export
     * @param destinationType - Type of export destination
     * @param destinationData - Data required to perform export action at destination
     * @param limit - Limit the size of pages in response
     * @param offset - Skip the first N pages. Use it with limit to get the next page of results
     *
     * @return an [Cancellable] object.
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
        sort: ClippingSort? = ClippingSort.CREATED_AT_DESCENDING,
        completion: (Either<SectionsResult, Failure>) -> Unit
    ): Cancellable {
        return service?.let {
            GetSectionsUseCase(
                uiThread = coroutineDispatcher.uiDispatcher(),
                bgThread = coroutineDispatcher.bgDispatcher(),
                service = it,
                videoType = videoType,
                streamName = streamName,
                targetId = targetId,
                destinationType = destinationType.value,
                destinationData = destinationData,
                url = url,
                limit = limit,
                offset = offset,
                sort = sort?.value
            ).invoke(completion)
        } ?: objectDestroyed(completion)
    }

    /**
     * Unsubscribing first means a configuration change cannot recreate the service after it has
     * been cleared.
     */
    override fun destroy() {
        ConfigurationObject.unsubscribe(configurationObserver)
        // Calls made after this return objectDestroyed instead of a request. Use cases already
        // running keep their own reference.
        this.service = null
    }

    /**
     * This becomes true once destroy() clears the service. A configuration change after destroy()
     * cannot reset it, because the observer is no longer subscribed.
     */
    override val isDestroyed: Boolean get() = service == null
}
