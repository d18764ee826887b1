/*
 * Handles tag creation from the player: onTagRequested opens a dialog for a player number, and its
 * callback builds TagData and passes it to onTagDataCreated, which also receives tags created
 * directly. That method checks start and end order against the seek bar's existing tags and either
 * adds the tag through the tagging presenter or shows a warning. It then leaves tagging mode,
 * resumes playback if needed and dispatches an analytics event.
 */
package com.syvonex.playerui

import android.view.View
import android.widget.Toast
import com.syvonex.core.model.VideoMode
import com.syvonex.tagging.model.TagData
import com.syvonex.tagging.model.TagType

internal class TagCreationListener(private val playerFragment: PlayerFragmentImpl) : TagActionAdapter.OnTagActionListener {

    override fun onTagDataCreated(data: TagData) {
        // Without a tagging presenter the tag is not added, but the tagging UI still closes and the
        // analytics event is still sent.
        if (playerFragment.taggingPresenter != null) {
            val seekBar = playerFragment.playerControls.seekBarWithTags
            val start = seekBar.getTagByType(TagType.GENERAL_START)
            val end = seekBar.getTagByType(TagType.GENERAL_END)
            var showStartEndWarning = false
            // An end earlier than the existing start, or a start later than the existing end, is
            // rejected: with a start at 10000, an end at 8000 shows the warning and is not added.
            if (data.type === TagType.GENERAL_END && start != null && data.time!! < start.time!!) {
                showStartEndWarning = true
            }
            if (!showStartEndWarning && data.type === TagType.GENERAL_START && end != null && data.time!! > end.time!!) {
                showStartEndWarning = true
            }
            if (!showStartEndWarning) {
                playerFragment.taggingPresenter?.addTag(data)
            } else {
                playerFragment.toastProvider.showMessageToast(playerFragment.getString(R.string.syvonex_player_add_start_end_tag_warning_message), ToastPresenter.TOAST_WARNING, Toast.LENGTH_LONG)
            }
        }

        playerFragment.operationsView.visibility = View.GONE
        playerFragment.controls!!.setControlsVisible(true)
        playerFragment.playerControls.exitTaggingMode()

        if (playerFragment.isButtonsShown && !playerFragment.isPaused) {
            playerFragment.togglePlayPause()
            playerFragment.clearButtonsShown()
        }

        val infoContainer = playerFragment.infoContainer
        // An unknown stream type is sent as an empty string.
        val streamType = AnalyticsValues.streamTypeFor(playerFragment.processor?.playMode, playerFragment.errorLogger).orEmpty()
        val tagTime = data.time
        val tagType = data.type.value
        val timelineType = AnalyticsValues.timelineTypeFor(playerFragment.infoContainer)
        val event = AddTagItemSelectedEvent(infoContainer, streamType, tagTime, tagType, timelineType)

        playerFragment.dispatchEvent(event)
    }

    /**
     * No dialog is shown when the fragment has no fragment manager; the result is routed back to
     * playerFragment as target with request code 2.
     */
    override fun onTagRequested(time: Long, videoMode: VideoMode, isLive: Boolean) {
        val listener = TagNumberCallback(time, videoMode, isLive)
        val dialogFragment = EnterPlayerNumberDialog()
        dialogFragment.listener = listener
        val fragmentManager = playerFragment.fragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            if (transaction != null) {
                dialogFragment.setTargetFragment(playerFragment, 2)
                dialogFragment.show(transaction, "EnterPlayerNumberFragment")
            }
        }
    }

    /**
     * Keeps the time, mode and live flag captured at request time, so the tag refers to that
     * moment rather than to when the number is entered.
     */
    private inner class TagNumberCallback(private val time: Long, private val videoMode: VideoMode, private val isLive: Boolean) : EnterPlayerNumberDialog.OnNumberEnteredListener {
        override fun onNumberEntered(number: Int) {
            val data = TagData(number, time, videoMode, isLive)
            onTagDataCreated(data)
        }
    }
}
