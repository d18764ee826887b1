/*
 * Holds a mutable list of Tag objects alongside a separately stored total count.
 */
package com.syvonex.tagging.model

class TagsResult (val tagsList: MutableList<Tag> = mutableListOf(), var totalSize: Int = 0)
