/*
 * Holds a list of event sections and a total count, both null until assigned.
 */
package com.syvonex.clipping.model

class SectionsResult {
    var sectionsList: List<EventSection>? = null
    var totalSize: Int? = null
}
