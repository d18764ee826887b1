/*
 * Drives the player controls presenter under Robolectric and checks, by view visibility, which
 * controls it shows for each mix of full screen, available streams, play mode, recording state and
 * feature flags. The presenter and its PlayerState share one PlayerControls, so every assertion
 * reads the views the presenter has just changed.
 */
package com.syvonex.playerui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvonex.player.sdk.PlayMode;
import com.syvonex.playerui.PlayerRecordingState.RecordingProcessState;
import com.syvonex.playerui.customview.SyvonexPlayerSwitch;
import com.syvonex.playerui.ui.player.PlayerControls;
import com.syvonex.playerui.ui.player.PlayerControls.ControlId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsPresenterTest {
    private final PlayerControls controls = new PlayerControls(RuntimeEnvironment.getApplication());
    private final PlayerControlsPresenter presenter = new PlayerControlsPresenter(controls, new PlayerState(controls));

    /**
     * Reads the visibility of the view that the controls map to the given id, as VISIBLE or GONE.
     */
    private int shown(ControlId id) {
        return controls.findControlView(id).getVisibility();
    }

    /**
     * Feeds the presenter a fresh recording state that holds only the given process state.
     */
    private void record(RecordingProcessState processState) {
        PlayerRecordingState recording = new PlayerRecordingState();
        recording.setProcessState(processState);
        presenter.setRecordingState(recording);
    }

    @Test
    public void playModesNeedFullScreenTwoSourcesAndNoRecording() {
        presenter.setMaximized(true);
        assertEquals(VISIBLE, shown(ControlId.PLAY_MODES));
        // Turning off highlight and pano leaves HD as the only source, which hides the switch;
        // turning pano back on gives two sources and brings it back.
        presenter.setHighlightEnabled(false);
        presenter.setPanoEnabled(false);
        assertEquals(GONE, shown(ControlId.PLAY_MODES));
        presenter.setPanoEnabled(true);
        assertEquals(VISIBLE, shown(ControlId.PLAY_MODES));
        // Without a highlight stream its side of the switch goes.
        assertEquals(GONE, controls.getModeSwitcher().findViewById(R.id.leftButton).getVisibility());
        assertEquals(VISIBLE, controls.getModeSwitcher().findViewById(R.id.centerButton).getVisibility());

        // An active recording hides both mode switching and play/pause; going back to IDLE
        // restores play/pause.
        record(RecordingProcessState.RECORDING);
        assertEquals(GONE, shown(ControlId.PLAY_MODES));
        assertEquals(GONE, shown(ControlId.PLAY_PAUSE));
        record(RecordingProcessState.IDLE);
        assertEquals(VISIBLE, shown(ControlId.PLAY_PAUSE));
        // Leaving full screen hides the mode switch even with two sources and no recording.
        presenter.setMaximized(false);
        assertEquals(GONE, shown(ControlId.PLAY_MODES));
    }

    @Test
    public void cutClipAddTagAndMinMaxFollowTheirFlags() {
        presenter.setMaximized(true);
        presenter.setCutClipEnabled(true);
        presenter.setAddTagEnabled(true);
        presenter.setMinMaxEnabled(true);
        assertEquals(VISIBLE, shown(ControlId.CUT_CLIP));
        assertEquals(VISIBLE, shown(ControlId.ADD_TAG));
        assertEquals(VISIBLE, shown(ControlId.MIN_MAX));

        // Highlights cannot be cut.
        presenter.setPlayMode(PlayMode.HIGHLIGHT);
        // Re-enabling the flag in highlight mode still leaves cut clip hidden, so the play mode
        // outranks the flag.
        presenter.setCutClipEnabled(true);
        assertEquals(GONE, shown(ControlId.CUT_CLIP));

        // PREPARE counts as recording here: it already hides min/max and add tag.
        record(RecordingProcessState.PREPARE);
        assertEquals(GONE, shown(ControlId.MIN_MAX));
        assertEquals(GONE, shown(ControlId.ADD_TAG));
        record(RecordingProcessState.IDLE);
        assertEquals(VISIBLE, shown(ControlId.MIN_MAX));
        // The panoramic stream alone does not allow it.

        presenter.setHighlightEnabled(false);
        presenter.setHdEnabled(false);
        assertEquals(GONE, shown(ControlId.MIN_MAX));

        // The live state on its own is enough to show the live indicator.
        presenter.setLive(true);
        assertEquals(VISIBLE, shown(ControlId.LIVE_INDICATOR));
    }

    @Test
    public void eachModeIsTheSwitchSideLabelledForIt() {
        // The HIGHLIGHT and HD control ids resolve to the switch's left and center buttons, not to
        // separate views.
        assertEquals(R.id.leftButton, controls.findControlView(ControlId.HIGHLIGHT).getId());
        assertEquals(R.id.centerButton, controls.findControlView(ControlId.HD).getId());
    }

    @Test
    public void aSwitchBuiltInCodeTakesItsLabelsWithItsLeftSideSelected() {
        SyvonexPlayerSwitch modes = new SyvonexPlayerSwitch(RuntimeEnvironment.getApplication());
        // Three labels fill the left, center and right sides, and a freshly built switch starts
        // with its left side selected.
        modes.setSwitches("Highlights", "HD", "Pano");
        assertTrue(modes.findViewById(R.id.leftButton).isSelected());
        assertFalse(modes.findViewById(R.id.centerButton).isSelected());
    }
}
