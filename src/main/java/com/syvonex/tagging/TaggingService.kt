/*
 * Wraps the tagging HTTP API behind callback methods that create, read, list, update and delete
 * sections and tags. Each call maps the caller's model data to a request object and builds a use
 * case from the factory's UI and background dispatchers and the current TaggingApi instance. It
 * then returns the Cancellable from invoking that use case with the completion. The api field is
 * the shared state: it is rebuilt whenever ConfigurationObject reports a change and set to null by
 * destroy, after which calls are routed to objectDestroyed. Construction subscribes to
 * configuration changes, and only destroy ends that subscription.
 */
package com.syvonex.tagging

import android.content.Context
import com.syvonex.core.BaseService
import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.interactor.ConfigurationObject
import com.syvonex.core.interactor.ConfigurationObserver
import com.syvonex.core.interactor.CoroutineDispatcherFactory
import com.syvonex.core.interactor.CoroutineDispatcherFactoryImpl
import com.syvonex.core.interactor.Either
import com.syvonex.core.model.Failure
import com.syvonex.core.model.VideoMode
import com.syvonex.core.networking.HttpService
import com.syvonex.core.networking.SyvonexHttpService
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.CreateSectionData
import com.syvonex.tagging.api.request.CreateTagData
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.api.request.SyncMode
import com.syvonex.tagging.api.request.CreateTagMetadata
import com.syvonex.tagging.model.Section
import com.syvonex.tagging.model.SectionData
import com.syvonex.tagging.model.SectionsResult
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagsResult
import com.syvonex.tagging.usecase.DeleteTagUseCase
import com.syvonex.tagging.usecase.CreateTagUseCase
import com.syvonex.tagging.usecase.DeleteSectionUseCase
import com.syvonex.tagging.usecase.UpdateSectionUseCase
import com.syvonex.tagging.usecase.UpdateTagUseCase
import com.syvonex.tagging.usecase.CreateSectionUseCase
import com.syvonex.tagging.usecase.ListTagsUseCase
import com.syvonex.tagging.usecase.GetTagUseCase
import com.syvonex.tagging.usecase.ListSectionsUseCase
import com.syvonex.tagging.usecase.GetSectionUseCase

class TaggingService @JvmOverloads constructor(
    context: Context,
    private val httpService: HttpService = SyvonexHttpService(context),
    private val coroutineDispatcher: CoroutineDispatcherFactory = CoroutineDispatcherFactoryImpl()
) : BaseService("TaggingService") {

    companion object {
        const val MAX_RETURN_LIMIT = 100
    }

    /**
     * Overrides the base class's message property with text loaded once from string resources at
     * construction.
     */
    override var messageObjectDestroyed: String =
        context.getString(R.string.error_message_tagging_service_destroyed)

    /**
     * Null marks the destroyed state: isDestroyed reports it, and each request method checks it
     * before building a use case.
     */
    private var api: TaggingApi? = httpService.createService(TaggingApi::class.java)

    /**
     * Replaces api with a newly created TaggingApi on each configuration change, so later calls
     * use the new setup. Calls already started keep the instance they captured in their local
     * variable.
     */
    private val configurationObserver = object : ConfigurationObserver {
        override fun onConfigurationChanged() {
            api = httpService.createService(TaggingApi::class.java)
        }
    }

    init {
        // Subscribes during construction, and the subscription lasts until destroy unsubscribes
        // it.
        ConfigurationObject.subscribe(configurationObserver)
    }

    fun addSection(
        sectionData: SectionData,
        toEventWithId: String,
        completion: (Either<Section, Failure>) -> Unit
    ): Cancellable {
        // When isLive is null, streamType stays null; true gives LIVE and false gives VOD.
        // syncMode is SYNC only when both startTime and endTime are set, so a startTime alone
        // yields NOT_SYNC.
        val sectionRequest = CreateSectionData(
            title = sectionData.title,
            eventId = toEventWithId,
            videoMode = sectionData.videoMode?.toString(),
            streamType = sectionData.isLive?.let { if (it) StreamType.LIVE.toString() else StreamType.VOD.toString() },
            startUnixTimestamp = sectionData.startUnixTimestamp,
            startTime = sectionData.startTime,
            endUnixTimestamp = sectionData.endUnixTimestamp,
            endTime = sectionData.endTime,
            syncMode = if (sectionData.startTime != null && sectionData.endTime != null) SyncMode.SYNC.toString() else SyncMode.NOT_SYNC.toString()
        )
        // Reads api once into a local so that the null check and the use case see the same
        // instance, even if the observer or destroy replaces the field in between.
        val service = api
        if (service != null) {
            return CreateSectionUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, sectionRequest
            ).invoke(completion)
        }
        // Reached when api is null, as it is after destroy, and hands the completion to the base
        // class's objectDestroyed.
        return objectDestroyed(completion)
    }

    fun addTag(tagData: TagData, toEventWithId: String, completion: (Either<Tag, Failure>) -> Unit): Cancellable {
        // unixTimestamp is divided by 1000.0, so 1_500 becomes 1.5. syncMode is SYNC whenever time
        // is set, and isLive maps to streamType the same way as in addSection.
        val tagRequest = CreateTagData(
            eventId = toEventWithId,
            videoMode = tagData.videoMode?.toString(),
            streamType = tagData.isLive?.let { if (it) StreamType.LIVE.toString() else StreamType.VOD.toString() },
            unixTimestamp = tagData.unixTimestamp?.let { it / 1_000.0 /*seconds*/ },
            time = tagData.time,
            type = tagData.type.toString(),
            leftTimeOffset = tagData.leftTimeOffset,
            rightTimeOffset = tagData.rightTimeOffset,
            syncMode = if(tagData.time != null) SyncMode.SYNC.toString() else SyncMode.NOT_SYNC.toString(),
            metadata =
                if (tagData.metadata != null) {
                    // Metadata is sent only when present and carries only its "number" entry. The
                    // as Int cast throws if that entry is missing or is not an Int.
                    CreateTagMetadata().apply {
                        number = tagData.metadata!!.metadata["number"] as Int
                    }
                } else { null }
        )
        val service = api
        if (service != null) {
            return CreateTagUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, tagRequest
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun deleteSection(section: Section, completion: (Either<Section, Failure>) -> Unit): Cancellable {
        // Delegates with the section's id only; no other field of the Section is used.
        return deleteSection(section.id, completion)
    }

    fun deleteSection(sectionId: String, completion: (Either<Section, Failure>) -> Unit): Cancellable {
        val service = api
        if (service != null) {
            return DeleteSectionUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, sectionId
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun deleteTag(tag: Tag, completion: (Either<Tag, Failure>) -> Unit): Cancellable {
        // As with deleteSection, only the tag's id is used.
        return deleteTag(tag.id, completion)
    }

    fun deleteTag(tagId: String, completion: (Either<Tag, Failure>) -> Unit): Cancellable {
        val service = api
        if (service != null) {
            return DeleteTagUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, tagId
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    /**
     * Unsubscribes before clearing api, so the observer cannot recreate the instance afterwards.
     * From then on isDestroyed is true, and each request goes to objectDestroyed.
     */
    override fun destroy() {
        ConfigurationObject.unsubscribe(configurationObserver)
        api = null
    }

    fun getSection(
        sectionId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        completion: (Either<Section, Failure>) -> Unit
    ): Cancellable {
        val service = api
        if (service != null) {
            // Here isLive is passed as a StreamType value, not as the string form that the create
            // and update requests carry.
            return GetSectionUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, sectionId,
                forVideoMode,
                if (isLive) StreamType.LIVE else StreamType.VOD
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun getSections(
        forEventWithId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        offset: Int,
        limit: Int,
        completion: (Either<SectionsResult, Failure>) -> Unit
    ): Cancellable {
        val service = api
        if (service != null) {
            return ListSectionsUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, forEventWithId,
                forVideoMode,
                if (isLive) StreamType.LIVE else StreamType.VOD,
                limit, offset
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun getTag(
        tagId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        completion: (Either<Tag, Failure>) -> Unit
    ): Cancellable {
        val service = api
        if (service != null) {
            return GetTagUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, tagId,
                forVideoMode,
                if (isLive) StreamType.LIVE else StreamType.VOD
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun getTags(
        forEventWithId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        offset: Int,
        limit: Int,
        completion: (Either<TagsResult, Failure>) -> Unit
    ): Cancellable {
        val service = api
        if (service != null) {
            return ListTagsUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, forEventWithId,
                forVideoMode,
                if (isLive) StreamType.LIVE else StreamType.VOD,
                limit, offset
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    /**
     * Derived from api alone, so it is true exactly when api is null, the state that destroy
     * leaves behind.
     */
    override val isDestroyed: Boolean
        get() = api == null

    fun updateSection(
        section: Section,
        sectionData: SectionData,
        completion: (Either<Section, Failure>) -> Unit
    ): Cancellable {
        // Takes both the id and the event id from the existing section, so the request stays tied
        // to that section's event.
        return updateSection(section.id, section.eventId, sectionData, completion)
    }

    fun updateSection(
        sectionId: String,
        forEventWithId: String,
        sectionData: SectionData,
        completion: (Either<Section, Failure>) -> Unit
    ): Cancellable {
        // Uses the same mapping as addSection, with the same streamType and syncMode rules, but
        // targets an existing section id through UpdateSectionUseCase.
        val sectionRequest = CreateSectionData(
            title = sectionData.title,
            eventId = forEventWithId,
            videoMode = sectionData.videoMode?.toString(),
            streamType = sectionData.isLive?.let { if (it) StreamType.LIVE.toString() else StreamType.VOD.toString() },
            startUnixTimestamp = sectionData.startUnixTimestamp,
            startTime = sectionData.startTime,
            endUnixTimestamp = sectionData.endUnixTimestamp,
            endTime = sectionData.endTime,
            syncMode = if (sectionData.startTime != null && sectionData.endTime != null) SyncMode.SYNC.toString() else SyncMode.NOT_SYNC.toString()
        )
        val service = api
        if (service != null) {
            return UpdateSectionUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, sectionId, sectionRequest
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }

    fun updateTag(tag: Tag, tagData: TagData, completion: (Either<Tag, Failure>) -> Unit): Cancellable {
        // Takes the tag's own id and eventId, the same way updateSection does for sections.
        return updateTag(tag.id, tag.eventId, tagData, completion)
    }

    fun updateTag(
        tagId: String,
        forEventWithId: String,
        tagData: TagData,
        completion: (Either<Tag, Failure>) -> Unit
    ): Cancellable {
        // The same mapping as addTag, except metadata is not passed, so the request keeps
        // CreateTagData's default for it.
        val tagRequest = CreateTagData(
            eventId = forEventWithId,
            videoMode = tagData.videoMode?.toString(),
            streamType = tagData.isLive?.let { if (it) StreamType.LIVE.toString() else StreamType.VOD.toString() },
            unixTimestamp = tagData.unixTimestamp?.let { it / 1_000.0 /*seconds*/ },
            time = tagData.time,
            type = tagData.type.toString(),
            leftTimeOffset = tagData.leftTimeOffset,
            rightTimeOffset = tagData.rightTimeOffset,
            syncMode = if(tagData.time != null) SyncMode.SYNC.toString() else SyncMode.NOT_SYNC.toString()
        )
        val service = api
        if (service != null) {
            return UpdateTagUseCase(
                coroutineDispatcher.uiDispatcher(),
                coroutineDispatcher.bgDispatcher(),
                service, tagId, tagRequest
            ).invoke(completion)
        }
        return objectDestroyed(completion)
    }
}
