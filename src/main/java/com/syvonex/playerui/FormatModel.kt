/*
 * Holds one video track's bitrate, width, height and position in its source list, plus a settable
 * display label; the label-only constructor sets all four numbers to -1, and toString leaves out
 * label and index.
 */
package com.syvonex.playerui

internal class FormatModel constructor(val bitrate: Int, val width: Int, val height: Int, val indexInExoplayer: Int) {

    private var label: String? = null

    constructor(label: String) : this(-1, -1, -1, -1) {
        this.label = label
    }

    override fun toString(): String {
        return "FormatModel{" +
                "bitrate=" + bitrate +
                ", height=" + height +
                ", width=" + width +
                "}"
    }

    fun getLabel(): String? {
        return label
    }

    fun setLabel(label: String) {
        this.label = label
    }

}
