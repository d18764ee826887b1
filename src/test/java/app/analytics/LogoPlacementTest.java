/*
 * Builds a real SyvonexPlayer and SyvonexProcessor on a 320 x 180 view. It shows a large logo,
 * then inspects the overlay the processor handed to its private FrameRecorder. The logo's corner
 * points are given as fractions of the window. They must become clip-space vertices, and the
 * bitmap must be scaled down with its aspect ratio kept. hideLogo must then remove the overlay by
 * its id.
 */
package app.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.syvonex.player.sdk.PlayMode;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexProcessor;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoPlacementTest {
    @Test
    public void aLogoFillsItsCornersOnTheWindowScaledDownToTheCap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyvonexPlayer view = new SyvonexPlayer(context);
        view.layout(0, 0, 320, 180);
        view.getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        SyvonexProcessor processor = new SyvonexProcessor.Builder(context).player(view)
                .info(PlayMode.HD, Uri.parse("http://127.0.0.1/clip.mp4")).build();
        // renderer is a private field of SyvonexProcessor, so it is read by reflection.
        Field field = SyvonexProcessor.class.getDeclaredField("renderer");
        field.setAccessible(true);
        FrameRecorder renderer = (FrameRecorder) field.get(processor);

        Bitmap logo = Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888);
        // Corners (0.1, 0.1) and (0.4, 0.3) map to clip space as x = 2 * f - 1 and y = 1 - 2 * f.
        // That gives x from -0.8 to -0.2 and y from 0.8 to 0.4.
        int id = processor.displayLogo(logo, new PointF(0.1f, 0.1f), new PointF(0.4f, 0.3f));
        LogoOverlay overlay = renderer.logoOverlays.get(id);
        // The 3000 x 1500 bitmap comes back as 1536 x 768, which keeps its 2:1 ratio.
        assertEquals(1536, overlay.bitmap.getWidth());
        assertEquals(768, overlay.bitmap.getHeight());
        // Clip space: x from -0.8 to -0.2, y from 0.8 (top) down to 0.4; top-left, bottom-left,
        // bottom-right, top-right.
        float[] vertices = new float[12];
        overlay.vertexBuffer.get(vertices);
        assertArrayEquals(new float[]{-0.8f, 0.8f, 0, -0.8f, 0.4f, 0, -0.2f, 0.4f, 0, -0.2f, 0.8f, 0}, vertices, 1e-6f);

        // Hiding the only logo must leave the overlay map empty.
        processor.hideLogo(id);
        assertTrue(renderer.logoOverlays.isEmpty());
    }
}
