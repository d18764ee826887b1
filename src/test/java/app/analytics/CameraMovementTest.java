/*
 * Drives a RecordingRenderer by hand. A pinch-style rotateBy call must zoom around the given
 * point. Orientation matrices fed to updateAngles must then pan the view. pendingTask is run
 * between updates so each frame's movement is applied before the offset is read.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraMovementTest {
    /**
     * Builds the 3x3 row-major matrix that updateAngles expects, from a yaw about z and a tilt
     * about x.
     */
    private static double[] rotation(double yaw, double tilt) {
        // Rz(yaw) * Rx(tilt), row-major.
        double cy = Math.cos(yaw), sy = Math.sin(yaw), ct = Math.cos(tilt), st = Math.sin(tilt);
        return new double[]{cy, -sy * ct, sy * st, sy, cy * ct, -cy * st, 0, st, ct};
    }

    @Test
    public void pinchZoomsAroundItsCentreAndTheGyroPans() {
        RecordingRenderer renderer = new RecordingRenderer(null, 1000, 500, null);
        renderer.setSize(1000, 1000);
        assertEquals(0.25f, renderer.viewOffset.y, 1e-6f);

        // With factor 2 at (500, 250), zoom doubles, both aspects halve, and viewOffset.y moves
        // from 0.25 to 0.375.
        renderer.rotateBy(2, 500, 250);
        assertEquals(2, renderer.getZoom(), 1e-6);
        assertEquals(0.5f, renderer.widthAspect, 1e-6f);
        assertEquals(0.25f, renderer.heightAspect, 1e-6f);
        assertEquals(0.25f, renderer.viewOffset.x, 1e-6f);
        assertEquals(0.375f, renderer.viewOffset.y, 1e-6f);

        // The true flag marks the first sample. The 60 identical frames that follow let the view
        // settle before the reference x is taken.
        renderer.updateAngles(rotation(0, 1), true);
        for (int i = 0; i < 60; i++) {
            renderer.pendingTask.run();
            renderer.updateAngles(rotation(0, 1), false);
        }
        float before = renderer.viewOffset.x;
        for (int i = 0; i < 60; i++) {
            renderer.updateAngles(rotation(0.1, 1), false);
            renderer.pendingTask.run();
        }
        // 0.1 rad of yaw is 0.1 * 1000 / PI px at zoom 2, that is 0.0318 of the width.
        assertEquals(0.1 * 1000 / Math.PI * 2 / 2 / 1000, Math.abs(renderer.viewOffset.x - before), 1e-3);
    }
}
