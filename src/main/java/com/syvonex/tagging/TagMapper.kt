/*
 * Maps nullable tag entities to Tag models; toTagsResult keeps only the entities that map and
 * reports the server's total unchanged.
 */
package com.syvonex.tagging

import com.syvonex.tagging.api.response.TagEntity
import com.syvonex.tagging.api.response.TagListResponse
import com.syvonex.tagging.model.PlayerNumberTagMetadata
import com.syvonex.tagging.model.Status
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagType
import com.syvonex.tagging.model.TagsResult

object TagMapper {

    // region tag

    fun toTag(item: TagEntity?): Tag? {

        // A null item, id, targetId, leftOffset or rightOffset throws on !!; the catch logs it and
        // returns null, so toTagsResult skips that entity.
        return try {
            Tag(
                item!!.id!!,
                item.targetId!!,
                TagType.fromString(item.type),
                item.timePTS,
                item.leftOffset!!,
                item.rightOffset!!,
                if (item.timeTS != null) {
                    (item.timeTS!! * 1000.0).toLong()
                } else {
                    null
                },
                item.createdAt,
                Status.fromString(item.status),
                Tag.Metadata(item.metadata?.number?.let { number -> PlayerNumberTagMetadata(number) })
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun toTagsResult(response: TagListResponse?): TagsResult {

        val resultList = mutableListOf<Tag>()

        response?.data?.result?.forEach { item ->
            toTag(item)?.let {
                resultList.add(it)
            }
        }

        val total = response?.data?.total ?: 0

        return TagsResult(resultList, total)
    }

    // endregion

}
