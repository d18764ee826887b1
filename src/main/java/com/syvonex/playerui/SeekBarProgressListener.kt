/*
 * Turns user drags of the seek bar into processor jumps and an updated position label; progress
 * changes not made by the user are ignored.
 */
package com.syvonex.playerui

import android.widget.SeekBar

internal class SeekBarProgressListener(private val playerFragment: PlayerFragmentImpl) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        var index = progress

        if (fromUser) {
            if (playerFragment.processor != null) {
                // Live streams clamp the target to the current duration: progress 5000 with
                // duration 4000 jumps to 4000.
                if (PlaybackUtils.isLive(playerFragment.infoContainer) && index > playerFragment.processor!!.duration) {
                    index = playerFragment.processor!!.duration.toInt()
                }

                playerFragment.processor!!.jumpToTimestamp(index.toLong())
                playerFragment.playerControls.show()


                // Controls are shown after the jump and hidden again at once while playback
                // continues.
                if (playerFragment.playerState != null && playerFragment.playerState!!.isPlaying) {
                    playerFragment.playerControls.hide()
                }
            }

            // The label never goes past seekPosition; this still runs when there is no processor.
            val videoIndex = if (index > playerFragment.seekPosition) playerFragment.seekPosition.toInt() else index

            playerFragment.showPosition(videoIndex)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
