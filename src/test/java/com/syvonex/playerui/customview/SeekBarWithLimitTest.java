/*
 * Drives SeekBarWithLimit with synthetic touches on a laid-out bar. It checks that a touch maps
 * its x position onto progress across the padded track and that progress never passes the limit.
 * It also checks that a limit of 0 turns the clamp off. Finally, a drag released past the limit,
 * or a cancelled one, must stop tracking and report once to onStopTrackingTouch.
 */
package com.syvonex.playerui.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekBarWithLimitTest {
    /**
     * Feeds the event straight to onTouchEvent with y = 20, inside the 40 px tall bar, so no touch
     * dispatch is involved.
     */
    private static void touch(SeekBarWithLimit bar, int action, float x) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    // A 200 px track between 10 px paddings, limited at half of 100.
    private static SeekBarWithLimit barLimitedAtHalf() {
        SeekBarWithLimit bar = new SeekBarWithLimit(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.setPadding(10, 0, 10, 0);
        bar.layout(0, 0, 220, 40);
        bar.setLimit(50);
        return bar;
    }

    @Test
    public void aTouchPastTheLimitStopsAtTheLimitAndOneBelowItSeeksThere() {
        SeekBarWithLimit bar = barLimitedAtHalf();

        // 170 px is 80 % of the 200 px track.
        touch(bar, MotionEvent.ACTION_DOWN, 170);
        assertEquals(50, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, 60);
        // 60 px is 50 px into the track, which is 25 % of 200, so progress 25, below the limit.
        assertEquals(25, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 60);

        // A limit of 0 turns the check off.
        bar.setLimit(0);
        touch(bar, MotionEvent.ACTION_DOWN, 170);
        assertEquals(80, bar.getProgress());
    }

    @Test
    public void aDragReleasedPastTheLimitOrCancelledEnds() {
        SeekBarWithLimit bar = barLimitedAtHalf();
        List<Integer> stops = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) { stops.add(seekBar.getProgress()); }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 60);
        touch(bar, MotionEvent.ACTION_MOVE, 170);
        touch(bar, MotionEvent.ACTION_UP, 170);
        assertFalse(bar.isPressed());
        touch(bar, MotionEvent.ACTION_DOWN, 60);
        touch(bar, MotionEvent.ACTION_CANCEL, 60);
        assertFalse(bar.isPressed());
        // The release past the limit records the clamped 50, and the cancel records 25, where the
        // second press landed.
        assertEquals(List.of(50, 25), stops);
    }
}
