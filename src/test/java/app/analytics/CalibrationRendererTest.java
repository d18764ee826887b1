/*
 * Checks the per-tile 3x3 transforms of TiledCalibrationRenderer. The renderer reads its
 * calibration from a temporary text file and recomputes its transforms when its pendingTask runs.
 * The transforms are checked three times: after the first run, after zooming, and after turning
 * the view by yaw.
 */
package app.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalibrationRendererTest {
    @Test
    public void tileTransformsFollowZoomAndYaw() throws Exception {
        // A 90 degree pinhole camera seen through a view of its own size: 2 x 2 tiles of 128 px.
        File file = File.createTempFile("calibration", ".txt");
        Files.write(file.toPath(), "256 256 128 128 128 128".getBytes());
        TiledCalibrationRenderer renderer = new TiledCalibrationRenderer(RuntimeEnvironment.getApplication(),
                null, 256, 256, file.getPath(), null);
        // The renderer's pendingTask is run by hand so the transforms are up to date before each
        // assertion.
        renderer.pendingTask.run();
        float[] topLeftTile = {0.5f, 0, 0, 0, 0.5f, 0, 0, 0, 1};
        // Only the first nine floats, the first tile's matrix, are compared. It halves both axes
        // and has no translation.
        assertArrayEquals(topLeftTile, java.util.Arrays.copyOf(renderer.transforms, 9), 1e-6f);

        renderer.zoom(2);
        renderer.pendingTask.run();
        // At zoom 2 the scale drops from 0.5 to 0.25, and a 0.25 translation appears in the third
        // column of the first two rows.
        float[] zoomed = {0.25f, 0, 0.25f, 0, 0.25f, 0.25f, 0, 0, 1};
        assertArrayEquals(zoomed, java.util.Arrays.copyOf(renderer.transforms, 9), 1e-6f);

        // Half the half-width turns the view by atan(0.5 / 2): the centre lands at tan of that.
        renderer.rotateYaw(64);
        renderer.pendingTask.run();
        float[] m = renderer.transforms;
        // Multiplying the row-major matrix by the homogeneous point (1, 1, 1) and dividing by the
        // third row projects that point. Only the x result should move after a yaw.
        double centreX = (m[0] + m[1] + m[2]) / (m[6] + m[7] + m[8]);
        double centreY = (m[3] + m[4] + m[5]) / (m[6] + m[7] + m[8]);
        // Expected x is 0.5 + 0.5 * 0.25 = 0.625. Yaw leaves y at 0.5.
        assertEquals(0.5 + 0.5 * 0.25, centreX, 1e-6);
        assertEquals(0.5, centreY, 1e-6);
    }
}
