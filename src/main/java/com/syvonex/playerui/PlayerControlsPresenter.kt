/*
 * Keeps the player's control overlay in step with a shared PlayerState. Each setter stores one
 * field on state and then reruns the update methods whose visibility rule reads that field. Every
 * update method recomputes a boolean from several state fields together and pushes VISIBLE, GONE
 * or INVISIBLE through PlayerControls.setControlVisibility, so each control's visibility depends
 * only on the current state, not on the order of earlier setter calls. While PlayerState reports
 * recording or marking as active, most controls are hidden; setMaximized and setPlaybackState also
 * swap button icons, but only while the controls view is attached to a window.
 */
package com.syvonex.playerui

import android.view.View
import com.syvonex.player.sdk.PlayMode
import com.syvonex.playerui.customview.SyvonexPlayerSwitch
import com.syvonex.playerui.ui.player.PlayerControls

class PlayerControlsPresenter(private val playerControls: PlayerControls,
                              val state: PlayerState) {

    init {
        MediaUtils.checkNotNullWithMessage(playerControls, "Make sure player controls is not null.")
        MediaUtils.checkNotNullWithMessage(state, "Make sure player state is not null.")
    }

    fun setMaximized(maximized: Boolean) {
        // Stored first because the update calls below read state.maximized rather than the
        // parameter; only updateExecutionProgress takes it directly.
        state.maximized = maximized;

        // Maximized shows the minimize icon and minimized shows maximize, so the button offers the
        // opposite of the current size.
        val resId = if (maximized) R.drawable.syvonex_player_icv_player_minimize else R.drawable.syvonex_player_icv_player_maximize
        val minMaxDrawable = VectorDrawableCache.getTintedDrawable(playerControls.context, R.color.syvonex_player_buttons_selector, resId)
        // The drawable is built and the state stored even when detached; a detached view simply
        // keeps its previous icon.
        if (playerControls.isAttachedToWindow) {
            playerControls.minMax.setImageDrawable(minMaxDrawable)
        }

        // Refreshes the controls whose rules read maximized: for example maximized=false hides
        // add-tag, play modes, menu, cut clip, cut section and execution progress.
        updateExecutionProgress(maximized)
        updatePlayModes()
        updateAddTag()
        updateMenu()
        updateCutClip()
        updateCutSection()
        updateMinMax()
    }

    fun setPlayMode(playMode: PlayMode) {
        state.playMode = playMode
        if (playerControls.isAttachedToWindow) {
            // HD and any unlisted mode map to the center position, panoramic to the right and
            // highlight to the left; a detached view's switch is left untouched.
            when (playMode) {
                PlayMode.HD -> playerControls.modeSwitcher.setSwitchToggleState(SyvonexPlayerSwitch.Side.CENTER)
                PlayMode.PANORAMIC -> playerControls.modeSwitcher.setSwitchToggleState(SyvonexPlayerSwitch.Side.RIGHT)
                PlayMode.HIGHLIGHT -> playerControls.modeSwitcher.setSwitchToggleState(SyvonexPlayerSwitch.Side.LEFT)
                else -> playerControls.modeSwitcher.setSwitchToggleState(SyvonexPlayerSwitch.Side.CENTER)
            }
        }
    }

    fun setPlaybackState(playbackState: PlaybackState) {
        state.playbackState = playbackState

        // Only PLAYING shows the pause icon; every other playback state shows play.
        val playPauseDrawable = VectorDrawableCache.getTintedDrawable(playerControls.context, R.color.syvonex_player_buttons_selector,
                if (playbackState == PlaybackState.PLAYING)
                    R.drawable.syvonex_player_icv_player_pause
                else
                    R.drawable.syvonex_player_icv_player_play)

        if (playerControls.isAttachedToWindow) {
            playerControls.playPause.setImageDrawable(playPauseDrawable)
        }

        // Runs even when the view is detached, after the new playback state has been stored.
        playerControls.refreshAutoHide()
    }

    fun setCutClipEnabled(enabled: Boolean) {
        state.cutClipEnabled = enabled
        updateCutClip()
    }

    fun setCutSectionEnabled(enabled: Boolean) {
        state.cutSectionEnabled = enabled
        updateCutSection()
    }

    fun setAddTagEnabled(enabled: Boolean) {
        state.addTagEnabled = enabled
        updateAddTag()
    }

    fun setLive(live: Boolean) {
        state.live = live
        updateLiveIndicator()
    }

    fun setMenuEnabled(enabled: Boolean) {
        state.menuEnabled = enabled
        updateMenu()
    }

    fun setHdEnabled(enabled: Boolean) {
        state.hdEnabled = enabled
        // The three stream flags feed both the two-flag play-mode test and the min/max rule,
        // so both are refreshed.
        updatePlayModes()
        updateMinMax()
    }

    fun setHighlightEnabled(enabled: Boolean) {
        state.highlightEnabled = enabled
        updatePlayModes()
        updateMinMax()
    }

    fun setPanoEnabled(enabled: Boolean) {
        state.panoEnabled = enabled
        updatePlayModes()
        updateMinMax()
    }

    fun setExecutionProgressEnabled(enabled: Boolean) {
        state.executionProgressEnabled = enabled
        // Passes the stored maximized flag, because execution progress shows only when the player
        // is both maximized and this flag is on.
        updateExecutionProgress(state.maximized)
    }

    fun setApplicationLogoEnabled(enabled: Boolean) {
        state.applicationLogoEnabled = enabled
        updateApplicationLogo()
    }

    fun setControlsVisible(visible: Boolean) {
        state.controlsVisible = visible
    }

    fun setEventLogoEnabled(enabled: Boolean) {
        state.eventLogoEnabled = enabled
        updateEventLogo()
    }

    fun setMinMaxEnabled(enabled: Boolean) {
        state.minMaxEnabled = enabled
        updateMinMax()
    }

    fun setBackButtonEnabled(enabled: Boolean) {
        state.backButtonEnabled = enabled
        updateBackButton()
    }

    fun setRecordingState(recordingState: PlayerRecordingState) {
        state.recordingState = recordingState

        // Refreshes the controls whose rules read the recording state, including play/pause, which
        // marking never hides.
        updateAddTag()
        updatePlayPause()
        updatePlayModes()
        updateCutClip()
        updateCutSection()
        updateBackButton()
        updateMenu()
        updateEventLogo()
        updateMinMax()
        updateEventName()
        updateLiveIndicator()
    }

    fun setMarkingState(markingState: PlayerMarkingState) {
        state.markingState = markingState

        // Same refresh list as for recording minus updatePlayPause, whose rule does not read the
        // marking state.
        updateAddTag()
        updatePlayModes()
        updateCutClip()
        updateCutSection()
        updateBackButton()
        updateMenu()
        updateEventLogo()
        updateMinMax()
        updateEventName()
        updateLiveIndicator()
    }

    fun updateAddTag() {
        // Kotlin's infix and evaluates every operand; for example maximized=true and
        // addTagEnabled=true with marking active still gives GONE.
        val visible = state.maximized and state.addTagEnabled and
                !PlayerState.isRecordingActive(state) and !PlayerState.isMarkingActive(state)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.ADD_TAG,
                if (visible) View.VISIBLE else View.GONE)
    }

    fun updateLiveIndicator() {
        // The live indicator does not read maximized, so it can show in the minimized player.
        val visible = state.live and !PlayerState.isRecordingActive(state) and !PlayerState.isMarkingActive(state)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.LIVE_INDICATOR,
                if (visible) View.VISIBLE else View.GONE)
    }

    fun updateApplicationLogo() {
        // INVISIBLE rather than GONE keeps the logo's layout space; unlike the event logo this
        // rule does not check marking, and isProcessReady=true hides it.
        val visible = !PlayerState.isRecordingActive(state) and state.applicationLogoEnabled and !state.isProcessReady

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.APPLICATION_LOGO,
                if (visible) View.VISIBLE else View.INVISIBLE)
    }

    fun updateEventLogo() {
        val visible = !PlayerState.isRecordingActive(state) and !PlayerState.isMarkingActive(state) and state.eventLogoEnabled and !state.isProcessReady

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.EVENT_LOGO,
                if (visible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Needs at least two of the highlight, HD and panoramic streams. For example, only highlight
     * enabled means the switch is hidden.
     */
    private fun updatePlayModes() {
        // Besides the stream count, the switch needs the maximized player and no active recording
        // or marking.
        val visible = state.atLeastTwoFlagsSet() and
                state.maximized and
                !PlayerState.isRecordingActive(state) and
                !PlayerState.isMarkingActive(state)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.PLAY_MODES,
                if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateCutClip() {
        // Cut clip and cut section share one rule; both are also hidden in HIGHLIGHT mode, so
        // maximized, enabled and idle but in HIGHLIGHT gives GONE.
        val visible = state.maximized and
                state.cutClipEnabled and
                !PlayerState.isRecordingActive(state) and
                !PlayerState.isMarkingActive(state) and
                (state.playMode != PlayMode.HIGHLIGHT)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.CUT_CLIP,
                if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateCutSection() {
        val visible = state.maximized and
                state.cutSectionEnabled and
                !PlayerState.isRecordingActive(state) and
                !PlayerState.isMarkingActive(state) and
                (state.playMode != PlayMode.HIGHLIGHT)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.CUT_SECTION,
                if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateEventName() {
        // INVISIBLE keeps the event name's space while recording or marking hides it.
        val visible = !PlayerState.isRecordingActive(state) and !PlayerState.isMarkingActive(state)

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.EVENT_NAME,
                if (visible) View.VISIBLE else View.INVISIBLE)
    }

    private fun updateExecutionProgress(maximized: Boolean) {
        // When not maximized the enabled flag is ignored and the view is GONE.
        if (maximized) {
            PlayerControls.setControlVisibility(playerControls,
                    PlayerControls.ControlId.EXECUTION_PROGRESS,
                    if (state.executionProgressEnabled) View.VISIBLE else View.GONE)
        } else {
            PlayerControls.setControlVisibility(playerControls,
                    PlayerControls.ControlId.EXECUTION_PROGRESS,
                    View.GONE)
        }
    }

    private fun updateMinMax() {
        var visible = true

        // A null recording or marking state adds no restriction; a recording state allows the
        // button only in IDLE or PREVIEW, so PREPARE, RECORDING or SAVING hide it.
        if (state.recordingState != null) {
            visible = visible and ((state.recordingState!!.processState == PlayerRecordingState.RecordingProcessState.IDLE) or (state.recordingState!!.processState == PlayerRecordingState.RecordingProcessState.PREVIEW));
        }

        // Marking hides the button only in PREPARE or MARKING; IDLE and SAVING leave it possible.
        if (state.markingState != null) {
            visible = visible and (state.markingState!!.processState != PlayerMarkingState.MarkingProcessState.PREPARE) and
                    (state.markingState!!.processState != PlayerMarkingState.MarkingProcessState.MARKING);
        }

        // Needs HD or highlight; panoramic alone is not enough. For example, pano=true, hd=false,
        // highlight=false means hidden.

        visible = visible and (state.hdEnabled or state.highlightEnabled) and state.minMaxEnabled

        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.MIN_MAX,
                if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateMenu() {
        val visible = state.maximized and
                !PlayerState.isRecordingActive(state) and
                !PlayerState.isMarkingActive(state) and
                state.menuEnabled
        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.MENU,
                if (visible) View.VISIBLE else View.GONE)

    }

    private fun updatePlayPause() {
        // Play/pause reads no other flag and hides only while recording is active.
        val visible = !PlayerState.isRecordingActive(state);
        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.PLAY_PAUSE,
                if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateBackButton() {
        // The back button does not read maximized, so it can show in either size.
        val visible = state.backButtonEnabled and !PlayerState.isRecordingActive(state) and !PlayerState.isMarkingActive(state)
        PlayerControls.setControlVisibility(playerControls,
                PlayerControls.ControlId.BACK_BUTTON,
                if (visible) View.VISIBLE else View.GONE)
    }
}
