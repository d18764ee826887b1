package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.SectionsResult
import kotlinx.coroutines.CoroutineDispatcher

class ListSectionsUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val eventId: String,
    private val videoMode: VideoMode,
    private val streamType: StreamType,
    private val limit: Int,
    private val offset: Int
): UseCase<SectionsResult>(uiThread, bgThread) {

    /**
     * Unlike the single-section calls, the whole response object goes to toSectionsResult with no
     * `!!` check here. Limit and offset are forwarded unchanged, after streamType and videoMode.
     */
    override suspend fun run() =
        requestAndMap(
            repository.listSections(eventId, streamType.toString(), videoMode.toString(), limit, offset)
        ) { SectionMapper.toSectionsResult(it) }
}
