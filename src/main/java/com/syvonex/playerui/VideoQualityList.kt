/*
 * Labels a list of FormatModel tracks for display through StringUtils. In HD mode each track gets
 * a formatted name and tracks of equal height get a high or low suffix by bitrate; otherwise each
 * track gets its resolution label. The constructor copies the list, but the models are shared, so
 * getLabeledFormats changes the caller's objects and returns the internal list.
 */
package com.syvonex.playerui

import com.google.android.exoplayer2.Format
import com.syvonex.player.sdk.PlayMode

internal class VideoQualityList(formatModels: List<FormatModel>, private val playMode: PlayMode, private val highSuffixLocalized: String, private val lowSuffixLocalized: String) {

    private val formats = ArrayList<FormatModel>()

    companion object {

        fun fromFormats(formats: List<Format>): List<FormatModel> {
            val result = ArrayList<FormatModel>()
            var i = 0
            val length = formats.size
            while (i < length) {
                val format = formats[i]
                // i is kept as indexInExoplayer so a chosen model maps back to its position in
                // formats.
                result.add(FormatModel(format.bitrate, format.width, format.height, i))
                i++
            }
            return result
        }
    }

    init {
        formats.addAll(formatModels)
    }

    fun getLabeledFormats(): List<FormatModel> {
        val tracks = formats
        val size = tracks.size
        if (playMode === PlayMode.HD) {
            // Tracks sharing a height are told apart by a high/low suffix chosen by bitrate
            for (i in 0 until size) {
                val leftTrack = tracks[i]
                if (leftTrack.getLabel() == null) {
                    leftTrack.setLabel(StringUtils.formatTrackName(leftTrack))
                }
                for (j in i+1 until size) {
                    val rightTrack = tracks[j]

                    // Example: heights 720, 720, 480 with bitrates 2000, 3000, 1000: at i=0 the
                    // second 720 track has the higher bitrate, so the first gets " / low" and the
                    // second " / high", and at i=1 the 480 track gets a plain name. With equal
                    // bitrates the later track gets the low suffix. Because of break, each i
                    // compares only its first same-height match.
                    if (rightTrack.height == leftTrack.height) {
                        if (rightTrack.bitrate > leftTrack.bitrate) {
                            rightTrack.setLabel(StringUtils.formatTrackName(rightTrack) + " / " + highSuffixLocalized)
                            leftTrack.setLabel(StringUtils.formatTrackName(leftTrack) + " / " + lowSuffixLocalized)
                            break
                        }
                        rightTrack.setLabel(StringUtils.formatTrackName(rightTrack) + " / " + lowSuffixLocalized)
                        leftTrack.setLabel(StringUtils.formatTrackName(leftTrack) + " / " + highSuffixLocalized)
                        break
                    } else if (rightTrack.getLabel() == null) {
                        rightTrack.setLabel(StringUtils.formatTrackName(rightTrack))
                    }
                }
            }
        } else {
            for (i in 0 until size) {
                val track = tracks[i]
                val label = StringUtils.resolutionLabel(track)
                // A null label keeps whatever label the track already had.
                if (label != null) {
                    track.setLabel(label)
                }
            }
        }
        return formats
    }

}
