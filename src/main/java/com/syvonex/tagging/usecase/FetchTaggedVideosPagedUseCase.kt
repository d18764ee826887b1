package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingService2
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.SectionsResult
import kotlinx.coroutines.CoroutineDispatcher

class FetchTaggedVideosPagedUseCase(
    dispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val repository: TaggingService2,
    private val tagId: String,
    private val mode: VideoMode,
    private val filter: StreamType,
    private val page: Int,
    private val pageSize: Int
): UseCase<SectionsResult>(dispatcher, callbackDispatcher) {

    /**
     * Unlike the single-section calls, the whole response object goes to toSectionsResult with no
     * `!!` check here. Page and pageSize are forwarded unchanged, after filter and mode.
     */
    override suspend fun run() =
        requestAndMap(
            repository.listSections(tagId, filter.toString(), mode.toString(), page, pageSize)
        ) { SectionMapper.toSectionsResult(it) }
}
