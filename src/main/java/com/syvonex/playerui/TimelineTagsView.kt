/*
 * Receives tagging results: the first page of tags, later pages, saved or failed tags and updated
 * actions, plus error messages through ErrorMessageCallback.
 */
package com.syvonex.playerui

import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagsResult

interface TimelineTagsView : ErrorMessageCallback {
    fun onActionUpdated(action: TagAction)
    fun onTagSaved(data: Tag?)
    fun onTagSaveFailed(data: TagData?)
    fun onTagsLoaded(result: TagsResult?)
    fun onMoreTagsLoaded(result: TagsResult?)
}
