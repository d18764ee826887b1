/*
 * Inflates each player UI layout under the app theme and asserts that every listed view id is
 * found in the result. The fragment layout is checked more deeply, through the custom controls and
 * operations view it contains, which inflate and bind their own layouts while the fragment layout
 * inflates.
 */
package com.syvonex.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.syvonex.playerui.ui.menu.OperationsView;
import com.syvonex.playerui.ui.player.PlayerControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /**
     * Inflation resolves the layouts' theme attributes against AppTheme through this wrapper.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Used only for layout parameters: inflate is called with attach set to false, so nothing is
     * added to it.
     */
    private final FrameLayout parent = new FrameLayout(context);

    private View inflate(int layout, int... ids) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Any id missing from the inflated tree fails the test at once.
        for (int id : ids) assertNotNull(view.findViewById(id));
        return view;
    }

    @Test
    public void everyLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // The controls, their seek bar and mode switch inflate and bind their own layouts on the way.
        View fragment = inflate(R.layout.syvonex_player_fragment_player, R.id.root, R.id.player, R.id.progressBar,
                R.id.cutProgressBar, R.id.name, R.id.live, R.id.label_cut_clip, R.id.record_countdown,
                R.id.start_stop_recording, R.id.cut_clip_pano_view, R.id.cut_close, R.id.label_cut_section,
                R.id.mark_start_end, R.id.cut_section_pano_view, R.id.cut_section_close);
        PlayerControls controls = fragment.findViewById(R.id.playback_controls);
        // The mode switcher must already hold three children right after inflation, with no
        // further setup.
        assertEquals(3, controls.getModeSwitcher().getChildCount());
        assertNotNull(controls.getSeekBarWithTags().findViewById(R.id.live_indicator));
        OperationsView operations = fragment.findViewById(R.id.operationView);
        assertNotNull(operations.findViewById(R.id.controls_list));

        inflate(R.layout.syvonex_player_action_simple_item, R.id.image, R.id.text);
        inflate(R.layout.syvonex_player_action_check_item, R.id.check, R.id.text);
        inflate(R.layout.syvonex_player_action_radio_item, R.id.radio_button, R.id.text);
        inflate(R.layout.syvonex_player_action_title_item, R.id.text);
        inflate(R.layout.syvonex_player_custom_toast, R.id.text);
        inflate(R.layout.syvonex_player_fragment_enter_player_number, R.id.field_enter_player_number,
                R.id.tag_player_button, R.id.back_button);
        // No ids are checked here; this layout only has to inflate without throwing.
        inflate(R.layout.syvonex_player_layout_mode_button);
    }
}
