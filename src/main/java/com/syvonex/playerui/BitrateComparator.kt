/*
 * Orders formats by descending bitrate, so the highest bitrate sorts first.
 */
package com.syvonex.playerui

internal object BitrateComparator : Comparator<FormatModel> {
    override fun compare(t1: FormatModel?, t2: FormatModel?): Int = t2!!.bitrate - t1!!.bitrate
}
