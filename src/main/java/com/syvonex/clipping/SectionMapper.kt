/*
 * Converts exported section responses into EventSection models and a paged SectionsResult.
 * toSectionsResult passes each ClipSummary in the page through toEventSection and copies the total
 * count.
 */
package com.syvonex.clipping

import com.syvonex.clipping.api.dto.ClipSummary
import com.syvonex.clipping.api.dto.ExportSectionsResponse
import com.syvonex.clipping.model.EventSection
import com.syvonex.clipping.model.SectionsResult

internal object SectionMapper {
    fun toEventSection(section: ClipSummary): EventSection {
        val entity = EventSection()
        entity.id = section.id
        entity.targetId = section.targetId
        entity.title = section.title
        // The TS time is multiplied by 1000 and truncated to a Long, so 12.5 becomes 12500; the
        // PTS values are copied without scaling.
        entity.startTimeTS = section.startTimeTS?.let { (it * 1000).toLong() }
        entity.startTimePTS = section.startTimePTS
        entity.endTimeTS = section.endTimeTS?.let { (it * 1000).toLong() }
        entity.endTimePTS = section.endTimePTS
        entity.createdAt = section.createdAt
        return entity
    }

    fun toSectionsResult(entities: ExportSectionsResponse.ExportSectionsPage): SectionsResult {
        val result = SectionsResult()
        entities.result?.let { data ->
            if (data.isNotEmpty()) {
                val sections = ArrayList<EventSection>(data.size)
                for (i in data.indices) {
                    sections.add(toEventSection(data[i]))
                }
                result.sectionsList = sections
            }
        }
        result.totalSize = entities.total
        return result
    }
}
