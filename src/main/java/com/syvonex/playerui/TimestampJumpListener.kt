/*
 * Jumps playback to the timestamp of a live click on the tagged seek bar, doing nothing while
 * there is no processor.
 */
package com.syvonex.playerui

import com.syvonex.playerui.customview.SeekBarWithTags

class TimestampJumpListener internal constructor(private val playerFragment: PlayerFragmentImpl) : SeekBarWithTags.LiveClickListener {

    override fun onLiveClick(timestamp: Int) {
        if (playerFragment.processor != null) {
            playerFragment.processor!!.jumpToTimestamp(timestamp.toLong())
        }
    }
}
