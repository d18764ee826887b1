/*
 * Pairs a list of sections with a totalSize count, defaulting to empty and zero.
 */
package com.syvonex.tagging.model

class SectionsResult(
    val sectionsList: List<Section> = ArrayList(),
    var totalSize: Int = 0
)
