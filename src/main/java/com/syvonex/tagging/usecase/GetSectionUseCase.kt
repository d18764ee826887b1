package com.syvonex.tagging.usecase

import com.syvonex.core.interactor.UseCase
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.SectionMapper
import com.syvonex.tagging.api.TaggingApi
import com.syvonex.tagging.api.request.StreamType
import com.syvonex.tagging.model.Section
import kotlinx.coroutines.CoroutineDispatcher

class GetSectionUseCase(
    uiThread: CoroutineDispatcher,
    bgThread: CoroutineDispatcher,
    private val repository: TaggingApi,
    private val sectionId: String,
    private val videoMode: VideoMode,
    private val streamType: StreamType
): UseCase<Section>(uiThread, bgThread) {

    /**
     * streamType and videoMode are sent as their toString() text, streamType before videoMode. Swapping them changes
     * the request. A null response or null data throws.
     */
    override suspend fun run() =
        requestAndMap(
            repository.getSection(sectionId, streamType.toString(), videoMode.toString())
        ) { SectionMapper.toSection(it?.data!!) }
}
