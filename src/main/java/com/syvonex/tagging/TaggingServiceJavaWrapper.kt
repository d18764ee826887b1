/*
 * Exposes TaggingService to Java callers by turning each Kotlin completion lambda into a call on a
 * TaggingServiceListener. Every method forwards to the service and returns the service's
 * Cancellable, so cancelling and destroying behave exactly as on the service. The Tag-taking
 * overloads of deleteTag and updateTag first take the id and eventId from the tag and reuse this
 * class's id-based overloads. The Section overloads instead pass the Section object straight to
 * the service.
 */
package com.syvonex.tagging

import com.syvonex.core.interactor.Cancellable
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.model.Section
import com.syvonex.tagging.model.SectionData
import com.syvonex.tagging.model.SectionsResult
import com.syvonex.tagging.model.Tag
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagsResult

/**
 * service is public, so callers can also reach the Kotlin API directly alongside this adapter.
 */
class TaggingServiceJavaWrapper(val service: TaggingService) {

    /**
     * Read from the service on every access, so it reflects destroy calls made through either
     * object.
     */
    val isDestroyed: Boolean
        get() = service.isDestroyed

    fun destroy() = service.destroy()

    // region sections

    fun addSection(
        sectionData: SectionData,
        toEventWithId: String,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.addSection(sectionData, toEventWithId) { completion.result(it) }

    /**
     * TaggingServiceListener<in Section> accepts a listener typed for Section or for any supertype
     * of it.
     */
    fun deleteSection(
        section: Section,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.deleteSection(section) { completion.result(it) }

    fun deleteSection(
        sectionId: String,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.deleteSection(sectionId) { completion.result(it) }

    fun getSection(
        sectionId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.getSection(sectionId, forVideoMode, isLive) { completion.result(it) }

    /**
     * offset and limit are passed through as given; the total in the result comes from the server,
     * not from the page size.
     */
    fun getSections(
        forEventWithId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        offset: Int,
        limit: Int,
        completion: TaggingServiceListener<in SectionsResult>
    ): Cancellable = service.getSections(forEventWithId, forVideoMode, isLive, offset, limit) { completion.result(it) }

    fun updateSection(
        sectionId: String,
        forEventWithId: String,
        sectionData: SectionData,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.updateSection(sectionId, forEventWithId, sectionData) { completion.result(it) }

    /**
     * Unlike updateTag, this hands the whole Section to the service's own overload.
     */
    fun updateSection(
        section: Section,
        sectionData: SectionData,
        completion: TaggingServiceListener<in Section>
    ): Cancellable = service.updateSection(section, sectionData) { completion.result(it) }

    // endregion

    // region tags

    fun addTag(
        tagData: TagData,
        toEventWithId: String,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = service.addTag(tagData, toEventWithId) { completion.result(it) }

    fun deleteTag(
        tagId: String,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = service.deleteTag(tagId) { completion.result(it) }

    /**
     * Only tag.id is used; the other fields of the Tag are ignored.
     */
    fun deleteTag(
        tag: Tag,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = deleteTag(tag.id, completion)

    fun getTag(
        tagId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = service.getTag(tagId, forVideoMode, isLive) { completion.result(it) }

    fun getTags(
        forEventWithId: String,
        forVideoMode: VideoMode,
        isLive: Boolean,
        offset: Int,
        limit: Int,
        completion: TaggingServiceListener<in TagsResult>
    ): Cancellable = service.getTags(forEventWithId, forVideoMode, isLive, offset, limit) { completion.result(it) }

    fun updateTag(
        tagId: String,
        forEventWithId: String,
        tagData: TagData,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = service.updateTag(tagId, forEventWithId, tagData) { completion.result(it) }

    /**
     * The event id comes from tag.eventId, so the update targets the event stored on the Tag.
     */
    fun updateTag(
        tag: Tag,
        tagData: TagData,
        completion: TaggingServiceListener<in Tag>
    ): Cancellable = updateTag(tag.id, tag.eventId, tagData, completion)

    // endregion

}
