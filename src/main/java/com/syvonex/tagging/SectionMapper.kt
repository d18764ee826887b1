/*
 * Maps nullable section entities to Section models; toSectionsResult runs each listed entity
 * through toSection and keeps the server total.
 */
package com.syvonex.tagging

import com.syvonex.tagging.api.response.SectionEntity
import com.syvonex.tagging.api.response.SectionListResponse
import com.syvonex.tagging.model.Section
import com.syvonex.tagging.model.SectionsResult
import com.syvonex.tagging.model.Status

object SectionMapper {

    fun toSection(item: SectionEntity?): Section? {

        // A null item, id, targetId or title throws on !!, and the catch logs that or any
        // Status.fromString failure and returns null.
        return try {
            Section(
                item!!.id!!,
                item.targetId!!,
                item.title!!,
                item.startTimePTS,
                item.endTimePTS,
                if (item.startTimeTS != null) {
                    (item.startTimeTS!! * 1000.0).toLong()
                } else {
                    null
                },
                if (item.endTimeTS != null) {
                    (item.endTimeTS!! * 1000.0).toLong()
                } else {
                    null
                },
                item.createdAt,
                Status.fromString(item.status)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun toSectionsResult(response: SectionListResponse?): SectionsResult {

        val resultList = mutableListOf<Section>()

        response?.data?.result?.forEach { item ->
            toSection(item)?.let {
                resultList.add(it)
            }
        }

        // Taken from the response, not resultList.size, so it can exceed the number of kept
        // sections; a null response gives 0.
        val total = response?.data?.total ?: 0

        return SectionsResult(resultList, total)
    }
}
